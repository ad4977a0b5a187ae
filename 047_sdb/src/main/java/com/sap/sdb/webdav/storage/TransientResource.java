/*
 * Keeps a WebDAV resource tree entirely in memory. Each node holds its children in a table keyed
 * by name, its properties in a table keyed by Property, and file bytes as a list of chunks of at
 * most 1024 bytes. createResourcePhysically builds children: the constructor links the child in,
 * then content is loaded, live properties are written and the parent's lock is copied down. Move
 * and delete only relink entries in the parents' child tables, and isValid guards most calls by
 * checking that the node is still listed there. Locks are stored as internal properties and pushed
 * down folders. ListInputStream reads the content back, optionally limited to a byte range.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.webdav.util.Property;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;

public class TransientResource extends Resource{

  /**
   * Constructor called to create the root resource.
   */
  TransientResource(TransientRepository repository, String name) throws IOException{
    super(repository, name);
    myChildResources = new Hashtable(10);
    // The root gets a weak ETag ("W/" prefix) from the shared generator and writes its live
    // properties at once, creation date included.
    setETag("W/" + sETagGenerator.nextGUID().toString());
    setLiveProperties(true);
  }

  TransientResource(TransientResource parent, String name, int resourceType, String contentType, long size) throws IOException{
    super(parent, name, resourceType, contentType, size);
    myChildResources = new Hashtable(10);
    // The child is listed in the parent before any content exists. createResourcePhysically
    // removes the entry again if loading content fails.
    parent.myChildResources.put(name, this);
    setETag("W/" + sETagGenerator.nextGUID().toString());
  }

  public Hashtable getChildResources(){
    return myChildResources;
  }


  /**
   * Fills in an existing node: files load their bytes, folders only record content type and size.
   * Passing false refreshes the live properties but keeps the original creation date.
   */
  public Resource instantiateResourcePhysically(int type, InputStream content, String contentType, long contentLength) throws IOException{
    if (type == FILE_TYPE)
      createContent(content, contentType, contentLength);
    else if (type == FOLDER_TYPE) {
      setContentType(contentType);
      setSize(contentLength);
    }
    setType(type);
    //set other live properties
    setLiveProperties(false);
    return this;
  }

  public synchronized void overwriteContent(InputStream content, String contentType, long contentLength, Vector locks) throws IOException{
    if (!isValid())
      throw new InvalidResourceException(getName());
    if(isFolder())
      throw new IOException("overwriteContent() works only for file resources");
    if (isLocked()) {
    	if (!checkLockToken(locks)) {
        throw new ResourceLockedException(getPath());
    	}
    }
    createContent(content, contentType, contentLength);
    // Every overwrite gets a new ETag, so ETag comparisons detect the changed content.
    setETag("W/" + sETagGenerator.nextGUID().toString());
    //update live properties
    setLiveProperties(false);
  }


  protected Resource getChild(String childName, boolean forUpdate) throws IOException{
    if (!isValid())
      throw new InvalidResourceException(getName());
    return (TransientResource)getChildResources().get(childName);
  }

  protected InputStream getContentPhysically(Range range) throws IOException{
    if (!isValid())
      throw new InvalidResourceException(getName());
    // The stream walks the chunk list; with a range it first skips to the range start.
    return new ListInputStream(this, myContent, getSize(), range);
  }

  /**
   * A name over 300 characters or an invalid node gives 409 and returns the text as passed in.
   * Otherwise supportedlock is computed, lockdiscovery exists only while locked, and everything
   * else is looked up in myProperties. A missing value yields null text and NOT_FOUND.
   */
  public String getProperty(Property property) throws IOException{
    if (!isValid())
      property.setStatus(new Status(409, "Resource is invalid"));
    else if (property.getLocalName().length() > 300)
      property.setStatus(new Status(409, "Property name too long"));
    else {
      String value = null;
      if (property.equals(WebDAVPropertyNames.DAV_SUPPORTED_LOCK)){
        value = getSupportedLock();
      } else if (property.equals(WebDAVPropertyNames.DAV_LOCK_DISCOVERY)) {
        if (isLocked())
          value = getActiveLockValue();
      } else {
        value = (String)myProperties.get(property);
      }

      if(value == null) {
        property.setText(null);
        property.setStatus(Status.NOT_FOUND);
      } else {
        property.setText(value);
        property.setStatus(Status.OK);
      }
    }
    return property.getText();
  }

  public synchronized boolean setPropertiesPhysically(Vector properties) throws IOException{
    if (!isValid())
      throw new InvalidResourceException(getName());

    // Two passes make the update all or nothing. First each property gets a status, and DAV: ones
    // or names over 300 characters fail with 409. Only if none failed are all of them written and
    // getlastmodified refreshed. For example, one DAV: entry among three stores nothing and
    // returns false.
    boolean errorOccured = false;
    for(int i=0; i<properties.size(); i++) {
      Property property = (Property)properties.elementAt(i);
      if (property.getQualifier().equals("DAV:")) {
        //live properties are readonly
        property.setStatus(new Status(409, "Live properties must not be set"));
        errorOccured = true;
      } else if (property.getLocalName().length() > 300) {
        property.setStatus(new Status(409, "Property name too long"));
        errorOccured = true;
      } else {
        property.setStatus(Status.OK);
      }

    }

    if (!errorOccured) {
      for(int i=0; i<properties.size(); i++) {
        Property property = (Property)properties.elementAt(i);
        writeProperty(property);
      }
      String date = DateUtils.toMaxDBISODateString(Calendar.getInstance().getTime());
      writeProperty(new Property(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, date)); //live property
      setLastModified(date);
    }

    return !errorOccured;
  }

  /**
   * Lookahead enumeration: supportedlock comes first, then lockdiscovery only while locked, then
   * stored keys. Names starting with "internal_" are skipped, which hides the lock data. Each
   * result is filled through getProperty. The special entries appear only while stored keys
   * remain, so an empty table yields nothing.
   */
  public Enumeration getAllProperties() throws IOException{
    final Enumeration enumeration = myProperties.keys();
    return new Enumeration(){

    	private boolean supportedLockReturned = false;
    	private boolean lockDiscoveryReturned = false;
      private Object myNextObject = null;
      // When true, the cached element was already handed out. hasMoreElements fetches a new one
      // only then, so calling it repeatedly skips nothing.
      boolean nextObjectReturned = true;
    	private Object getNextObject(){
    		Property property = null;
    		while(property == null && enumeration.hasMoreElements()) {
    			//TODO: should we run all these special properties through the filter as well?
    			if(!supportedLockReturned){
    				property = new Property(WebDAVPropertyNames.DAV_SUPPORTED_LOCK);
    				supportedLockReturned = true;
    			} else if(!lockDiscoveryReturned){
    				if(isLocked())
    					property = new Property(WebDAVPropertyNames.DAV_LOCK_DISCOVERY);
    				lockDiscoveryReturned = true;
    			}

    			if(property == null) {
    				property = (Property)enumeration.nextElement();
    				if (property.getLocalName().startsWith("internal_")) //TODO: filter
    				  property = null;
    			}

    			if(property != null) {
    				try {
    					getProperty(property);
    					// OK overrides any NOT_FOUND status that getProperty set.
    					property.setStatus(Status.OK);
    				} catch(IOException ex) {
    					property.setStatus(new Status(500, "Corrupt property value"));
    				}
    			}
    		}
    		nextObjectReturned = false;
    		return property;
    	}

      public boolean hasMoreElements(){
        if (nextObjectReturned)
          myNextObject = getNextObject();
        return myNextObject != null;
      }

      public Object nextElement(){
        if (!hasMoreElements())
          throw new NoSuchElementException();
        nextObjectReturned = true;
        return myNextObject;
      }
    };
  }

  public Enumeration getChildren() throws IOException{
    return getChildResources().elements();
  }

  public Enumeration getAllResources(int depth) throws IOException{
    return new ResourceEnumeration(this, depth);
  }

  private boolean setPropertyPhysically(Property property, boolean allowLiveProperties) throws IOException{
    if (!allowLiveProperties && property.getQualifier().equals("DAV:")) {
      //live properties are readonly
      property.setStatus(new Status(409, "Live properties must not be set"));
    } else {
      writeProperty(property);
    }

    // Success is read back from the status. writeProperty always sets OK, so only the refused DAV:
    // case returns false.
    return property.getStatus().getCode() == 200;
  }

  /**
   * Deleting the root empties its child table instead of detaching it. Any other node is removed
   * from its parent's table by name, returning false when no entry was found.
   */
  protected boolean deletePhysically() throws IOException{
    boolean deleted = false;
    if (isRoot()) {
      myChildResources = new Hashtable(10);
      deleted = true;
    } else if (getParent() != null) {
      deleted = ((TransientResource)getParent()).getChildResources().remove(getName()) != null;
    }
    return deleted;
  }

  protected Resource copyPhysically(Resource destinationParent, String destinationName, Vector locks) throws IOException{
    Resource destinationResource;
    if (isFolder()) {
      destinationResource = destinationParent.createFolder(destinationName, locks);
    } else {
      destinationResource = destinationParent.createFile(destinationName, getContent(),
      												   getContentType(), getSize(), locks);
    }

    // Copies only dead properties. getAllProperties already hides "internal_" names, so lock data
    // stays behind. DAV: names are skipped here because setPropertiesPhysically rejects them,
    // which would fail the whole copy. Children are not copied by this method.
    Enumeration allProperties = getAllProperties();
    Vector properties = new Vector();
    while(allProperties.hasMoreElements()) {
    	Property property = (Property)allProperties.nextElement();
    	if (!property.getQualifier().equals("DAV:")) {
    	  properties.add(property);
    	}
    }

    if (!destinationResource.setProperties(properties, locks)) {
      throw new IOException("Not all properties could be copied");
    }

    return destinationResource;
  }

  protected void movePhysically(Resource destinationParent, String destinationName) throws IOException{
    if (getParent() == null) {
      //the root can never be moved
      throw new InvalidResourceException(getName());
    } else {
    	// Only when the removed entry is this very object is it relinked under destinationName in
    	// the destination folder's table.
    	TransientResource moved = (TransientResource)((TransientResource)getParent()).getChildResources().remove(getName());
      if (moved != this) {
        throw new InvalidResourceException(getName());
      } else {
      	TransientResource destination = (TransientResource)destinationParent;
        destination.getChildResources().put(destinationName, moved);

	      writeProperty(new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME, destinationName)); //live property

	      //remove the lock properties
	      writeProperty(new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH));
	      writeProperty(new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER));
	      writeProperty(new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN));

        destination.transferLockToAllChildren();
      }
    }
  }

  protected void lockPhysically(String lockToken, String lockOwner, String lockDepth) throws IOException{
    // Passing true lifts the DAV: refusal in setPropertyPhysically. After all three values are
    // stored, the lock is copied to every descendant.
    Property locktokenProperty = new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN, lockToken);
    if (!setPropertyPhysically(locktokenProperty, true))
      throw new IOException("Cannot set " + locktokenProperty.toString());

    Property lockownerProperty = new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER, lockOwner);
    if (!setPropertyPhysically(lockownerProperty, true)) {
      throw new IOException("Cannot set " + lockownerProperty.toString());
    }

    Property lockdepthProperty = new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH, lockDepth);
    if (!setPropertyPhysically(lockdepthProperty, true)) {
      throw new IOException("Cannot set " + lockdepthProperty.toString());
    }

    //Copy all locks from this to all its children..
    transferLockToAllChildren();
  }

  /**
   * Clears the three lock properties. Only when depth equals 2 is transferLockToAllChildren run
   * again from this node.
   */
  protected void unlockPhysically(int depth) throws IOException{
    //all locking relevant properties
    if( !setPropertyPhysically(new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN), true)
    	|| !setPropertyPhysically(new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER), true)
      || !setPropertyPhysically(new Property(com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH), true)){
    }

    //Recreate locks on all childs
    if (depth == 2)
      transferLockToAllChildren();
  }

  /**
   * Collects every locked descendant, but not this node, as path mapped to {lock token, resource
   * type}. Recursion passes only through folders.
   */
  protected Map getNestedLocks() throws IOException{
    Map nestedLocks = new Hashtable();
    addNestedLocks(nestedLocks);
    return nestedLocks;
  }

  protected void removeAllNestedLocks() throws IOException{
    removeNestedLocks();
  }

  private void addNestedLocks(Map hashtable) throws IOException{
    if (isFolder()) {
      Enumeration children = getChildren();
      while(children.hasMoreElements()) {
        TransientResource child = (TransientResource)children.nextElement();
        if (child.isLocked()) {
          hashtable.put(child.getPath(), new String[]{child.getLockToken(), child.getResourceType()});
        }
        child.addNestedLocks(hashtable);
      }
    }
  }

  /**
   * Unlocking stops at the first locked node on each branch, using that node's own lock depth.
   * Only unlocked folders are descended into.
   */
  private void removeNestedLocks() throws IOException{
    if ( isLocked()) {
      unlockPhysically(getLockDepth());
    } else if (isFolder()){
      Enumeration children = getChildren();
      while(children.hasMoreElements()) {
        TransientResource child = (TransientResource)children.nextElement();
        child.removeNestedLocks();
      }
    }
  }

  private boolean isValid(){
    // Hashtable.contains compares values. A node is therefore valid while its parent's table still
    // holds it, and after deletePhysically removes it most calls throw InvalidResourceException.
    return  isRoot() || (((TransientResource)getParent()).getChildResources().contains(this));
  }

  protected Resource createResourcePhysically(int resourceType, String resourceName, InputStream content, String contentType, long contentLength, Vector nestedLocks) throws IOException {
    if (!isValid())
      throw new InvalidResourceException(getName());

    if (resourceName == null || resourceName.length()==0)
      throw new MissingResourceNameException();
    if (!isFolder())
      throw new FolderRequiredException(getPath());

    if (resourceName == null || resourceName.length()==0)
      throw new MissingResourceNameException();
    if (getChildResources().containsKey(resourceName))
      throw new ResourceExistsException(resourceName);
    // A locked parent needs a matching token among nestedLocks before a child is added.
    if (isLocked() && !checkLockToken(nestedLocks)) {
      throw new ParentLockedException(getPath());
    }

    // The child starts at size 0 and is already listed in this table. A failed content load
    // removes it so no empty entry remains. Only after that are live properties with a creation
    // date written and the parent's lock copied.
    TransientResource child = new TransientResource(this, resourceName, resourceType, contentType, 0L);
    if (resourceType == FILE_TYPE) {
      try {
        child.createContent(content, contentType, contentLength);
      } catch (IOException e) {
        getChildResources().remove(resourceName);
        throw e;
      }
    }
    child.setLiveProperties(true); //set other live properties
    transferLockToChild(child); //copy the parent's lock below

    return child;
  }

  /**
   * A negative contentLength means unknown. Then reading continues until the stream ends, and the
   * stream is not closed. Content is stored in chunks of at most 1024 bytes, with short reads
   * trimmed.
   */
  private void createContent(InputStream inputStream, String contentType, long contentLength) throws IOException{
    List data = new LinkedList();
    long read = 0;
    if (contentLength < 0) {
      while(true) {
        byte[] buf = new byte[1024];
        long currentRead = inputStream.read(buf);
        if (currentRead < 0)
          break;
        //keep only the bytes actually read
        if (currentRead >= 0 && currentRead < buf.length)
          buf = Arrays.copyOf(buf, (int)currentRead);
        data.add(buf);
        read += currentRead;
      }
    } else {
      // Each read asks for a full 1024 bytes, so the last chunk may go past the declared length.
      // Adding the remainder, now zero or negative, sets the size back to the declared length.
      // Example: length 1500 with reads of 1024 and 1024 leaves a remainder of -548, so the size
      // is 2048-548=1500.
      while(contentLength > 0) {
        byte[] buf = new byte[1024];
        long currentRead = inputStream.read(buf);
        if (currentRead < 0)
          throw new IOException("ContentLength too long"); //InputStream ends too early
        //keep only the bytes actually read
        if (currentRead < buf.length)
          buf = Arrays.copyOf(buf, (int)currentRead);
        data.add(buf);
        read += currentRead;
        contentLength -= currentRead;
      }

      read += contentLength;
      inputStream.close();
    }

    myContent = data;
    setSize(read);
    setContentType(contentType);
  }

  /**
   * Rewrites content type, content length, resource type, getlastmodified (also kept through
   * setLastModified), display name ("/" for the root) and ETag. Passing true adds creationdate
   * with the same timestamp.
   */
  private void setLiveProperties(boolean creationDate) throws IOException{
    writeProperty(new Property(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, getContentType()));
    writeProperty(new Property(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(getSize())));

    if (isFolder()) {
      writeProperty(new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE,  COLLECTION_RESOURCE_TAG));
    } else if (isNullResource()) {
      writeProperty(new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE,  NULL_RESOURCE_TAG));
    } else {
      writeProperty(new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE,  ""));
    }


    String date = DateUtils.toMaxDBISODateString(Calendar.getInstance().getTime());
  	writeProperty(new Property(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, date));
  	setLastModified(date);
  	if(creationDate) {
  	  writeProperty(new Property(WebDAVPropertyNames.DAV_CREATION_DATE, date));
  	}

    if (isRoot())
    	writeProperty(new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME, "/"));//live property
    else
    	writeProperty(new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME, getName()));//live property

    writeProperty(new Property(WebDAVPropertyNames.DAV_GET_E_TAG, getETag()));
  }

  /**
   * The Property itself is the key and its text is the value. Every write reports OK.
   */
  private void writeProperty(Property property) throws IOException {
    if (property.hasNullValue())	//not necessary to store
      myProperties.remove(property);
    else
      myProperties.put(property, property.getText());

    property.setStatus(Status.OK);
  }

  /**
   * Works depth-first: each child takes this node's lock and then passes it on to its own
   * children, so a folder's lock reaches every descendant.
   */
  private void transferLockToAllChildren(){
    if (isFolder()) {
      Enumeration children = getChildResources().elements();
      while(children.hasMoreElements()) {
      	TransientResource child = (TransientResource) children.nextElement();
        transferLockToChild(child);
        child.transferLockToAllChildren();
      }
    }
  }

  /**
   * Live, dead and internal lock properties share this table, each mapped from its Property key to
   * its text.
   */
  private Hashtable myProperties = new Hashtable(10);
  /**
   * Maps child names to TransientResource nodes. isValid, delete and move all work on this table.
   */
  private Hashtable myChildResources;
  /**
   * File content as ordered byte[] chunks; null until createContent runs.
   */
  private java.util.List myContent;

  /********************
  //
  // Inner Classes
  //
  ********************/

  /**
   * Reads the content stored as a list of byte buffers.
   */
  public static class ListInputStream extends InputStream{
    private java.util.List myList;
    private long myLength;
    private int myListIndex;
    private byte[] myActualBuffer;
    private int myBufferIndex;
    private final TransientResource owner;

    public ListInputStream(TransientResource owner, java.util.List list, long length){
      this.owner = owner;
      myList = list;
      myLength = length;
      myListIndex = 0;
      // An empty chunk list leaves no current buffer.
      if (list.size() > 0)
        myActualBuffer = (byte[])myList.get(myListIndex);
      else
        myActualBuffer = null;
      myBufferIndex = 0;
    }

    public ListInputStream(TransientResource owner, java.util.List list, long length, Range range) throws IOException{
      this(owner, list, length);
      myLength = length;
      // skip works through read(), so the full length stays available until the start index is
      // passed. After that only range.getSize() bytes can be read. Example: from 100 with size 50,
      // 100 bytes are skipped, 50 are read, and then read returns -1.
      skip(range.getFromIndex());
      myLength = range.getSize();
    }

    public int read() throws IOException{
      // myLength, not the chunk list, decides when the stream ends. When a chunk is used up, read
      // moves to the next chunk, returns its byte 0 and leaves the index at 1.
      if (myLength > 0) {
        myLength--;
        if(myBufferIndex < myActualBuffer.length)
          return myActualBuffer[myBufferIndex++] & 0xFF;
        else {
          myListIndex++;
          myActualBuffer = (byte[])myList.get(myListIndex);
          myBufferIndex = 1;
          return myActualBuffer[0] & 0xFF;
        }
      } else
        return -1;
    }
  }

 /**
  * Shared by every instance to make ETag GUIDs.
  */
 static private GUIDGenerator sETagGenerator = new GUIDGenerator(16);

 /**
  * ResourceEnumeration
  */
 public class ResourceEnumeration extends DepthResourceEnumeration{

 	 public ResourceEnumeration(TransientResource parent, int depth) throws IOException{
    	init(parent, depth);
	 }

 	 /**
 	  * Gives the depth walk each node's children straight from its child table.
 	  */
 	 public Enumeration getChildEnumeration(Resource childResource) throws IOException{
 		 return ((TransientResource)childResource).getChildResources().elements();
	 }
 }
}
