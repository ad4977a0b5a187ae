/*
 * Keeps a WebDAV resource tree entirely in memory. Each node holds its file body as a list of byte
 * chunks, its children in a name-keyed table and its properties as XML text keyed by qualified
 * name. Uploads are read into chunks by createContent and streamed back through ListInputStream,
 * which can start at a byte range. Every property change goes through writeProperty, and locks are
 * stored as internal properties that are then pushed down the subtree. A node counts as valid only
 * while its parent's child table still holds it, and most operations check that first.
 */
package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.DateUtils;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.QualifiedNameImpl;
import org.eclipse.webdav.internal.kernel.Status;

public class TransientResource extends Resource {
	/**
	 * Shared by every instance, so each ETag created or renewed in this class draws a fresh GUID
	 * from one sequence.
	 */
	private static GUIDGenerator sETagGenerator = new GUIDGenerator(16);
	/**
	 * File body as a list of byte arrays, each sized exactly to one read from the upload stream;
	 * stays unset for folders.
	 */
	private List myContent;
	/**
	 * Maps child name to child resource; isValid, deletePhysically and movePhysically all depend
	 * on membership in this table.
	 */
	private Hashtable myChildResources;
	/**
	 * Keyed by QualifiedNameImpl built in writeProperty; values are the property's XML text.
	 */
	private Map myProperties = new Hashtable(10);
	
	/**
	 * Reads the chunk list as one continuous stream, returning at most myLength bytes and then -1.
	 */
	public class ListInputStream extends InputStream {
		private List myList;
		private long myLength;
		private int myListIndex;
		private byte[] myActualBuffer;
		private int myBufferIndex;

		/**
		 * Positions the stream at the first byte of the first chunk; with an empty list there is
		 * no current chunk.
		 */
		public ListInputStream(List list, long length) {
			myList = list;
			myLength = length;
			
			myListIndex = 0;
			if(list.size() > 0)
				myActualBuffer = (byte[]) myList.get(myListIndex);
			else
				myActualBuffer = null;
			myBufferIndex = 0;
		}

		/**
		 * Moves to the range start by reading bytes, then caps what is left. For example, with
		 * chunks of 4096, 4096 and 1808 bytes, a range starting at 5000 of size 100 leaves the
		 * stream in the second chunk at index 904 with 100 bytes to go.
		 */
		public ListInputStream(List list, long length, Range range) throws IOException {
			this(list, length);
			myLength = length;

			// The inherited skip reads byte by byte through read(), which also counts down
			// myLength, so the full length must be set first or the skip would stop early.
			skip(range.getFromIndex());
			myLength = range.getSize();
		}

		/**
		 * Each call uses one unit of the remaining length; -1 is returned only once that count
		 * reaches zero, not when the chunks run out.
		 */
		public int read() throws IOException {
			if(myLength > 0) {
				myLength--;

				if(myBufferIndex < myActualBuffer.length) {
					return myActualBuffer[myBufferIndex++] & 0xff;
				} else {
					// Current chunk is used up, so the next chunk's byte 0 is returned now and the
					// index is set to 1 for the next call.
					myListIndex++;
					myActualBuffer = (byte[]) myList.get(myListIndex);
					myBufferIndex = 1;
					return myActualBuffer[0] & 0xff;
				}
			} else {
				return -1;
			}
		}
	}

	/**
	 * Walks the subtree to the given depth, getting each node's children from its child table.
	 */
	public class ResourceEnumeration extends DepthResourceEnumeration {
		public ResourceEnumeration(TransientResource parent, int depth) throws IOException {
			init(parent, depth);
		}
	
		public Enumeration getChildEnumeration(Resource resource) throws IOException {
			return ((TransientResource)resource).getChildResources().elements();
		}
	}

	TransientResource(TransientRepository repository, String name) throws IOException {
		super(repository, name);
		myChildResources = new Hashtable(10);
		// The W/ prefix marks the tag as weak.
		setETag("W/" + sETagGenerator.nextGUID().toString());
		// write initial properties - created/lastmodified/contenttype/size/displayname
		setLiveProperties(true);
	}
	
	TransientResource(TransientResource parent, String name, int resourceType, String contentType, long size) throws IOException {
		super(parent, name, resourceType, contentType, size);
		myChildResources = new Hashtable(10);
		// The child is reachable from its parent as soon as it is constructed, before any content
		// is read; createResourcePhysically removes it again if reading fails.
		parent.myChildResources.put(name, this);
		setETag("W/" + sETagGenerator.nextGUID().toString());
	}

	public Hashtable getChildResources() {
		return myChildResources;
	}

	////////////////////
	// Resource interface
	////////////////////

	public Resource instantiateResourcePhysically(int type, InputStream input, String contentType, long contentLength) throws IOException {
		// Files read their body from the stream; folders only record the given type and length.
		// The live properties are then rewritten without changing the creation date.
		if(type == FILE_TYPE) {
			createContent(input, contentType, contentLength);
		} else if(type == FOLDER_TYPE) {
			setContentType(contentType);
			setSize(contentLength);
		}

		setType(type);
		setLiveProperties(false);
		return this;
	}

	/**
	 * Checks run in order: still in the tree, is a file, and lock tokens match when locked. Only
	 * then is the content replaced and the ETag renewed.
	 */
	public synchronized void overwriteContent(InputStream input, String contentType, long length, Vector locks) throws IOException {
		if(isValid() == false) {
			throw new InvalidResourceException(getName());
		}

		if(isFolder()) {
			throw new IOException("overwriteContent() works only for file resources");
		}
		
		if(isLocked() && checkLockToken(locks) == false) {
			throw new ResourceLockedException(getPath());
		}

		createContent(input, contentType, length);
		setETag("W/" + sETagGenerator.nextGUID().toString());
		setLiveProperties(false);
	}

	/**
	 * Returns null when no child has that name; the forUpdate flag is not used here.
	 */
	protected Resource getChild(String childName, boolean forUpdate) throws IOException {
		if(isValid() == false) {
			throw new InvalidResourceException(getName());
		}

		return (TransientResource) getChildResources().get(childName);
	}

	protected InputStream getContentPhysically(Range range) throws IOException {
		if(isValid() == false) {
			throw new InvalidResourceException(getName());
		}
		
		// The stream length is the stored size, so the range constructor reads from the chunks
		// created by the last createContent.
		return new ListInputStream(myContent, getSize(), range);
	}

	/**
	 * Never throws for a bad request; the result goes into the property's status (409, NOT_FOUND
	 * or OK) and the same object is returned.
	 */
	public Property getProperty(Property property) throws IOException {
		if(isValid() == false) {
			property.setStatus(new Status(409, "Resource is invalid"));
		} else if(property.getLocalName().length() > 300) {
			property.setStatus(new Status(409, "Property name too long"));
		} else {
			String textValue = null;
			// Supportedlock and lockdiscovery are built when asked for instead of read from the
			// map; lockdiscovery has a value only while the resource is locked.
			if(property.equals(WebDAVPropertyNames.DAV_SUPPORTED_LOCK)) {
				textValue = getSupportedLock();
			} else if(property.equals(WebDAVPropertyNames.DAV_LOCK_DISCOVERY)) {
				if(isLocked()) {
					textValue = getActiveLockValue();
				}
			} else {
				textValue = (String) myProperties.get(property);
			}
		
			if(textValue == null) {
				property.setText(null);
				property.setStatus(Status.NOT_FOUND);
			} else {
				property.setText(textValue);
				property.setStatus(Status.OK);
			}
		}

		return property;
	}

	/**
	 * All-or-nothing: the first pass gives each property a status, and writes happen only if none
	 * failed. The caller reads the statuses for the per-property result.
	 */
	public synchronized boolean setPropertiesPhysically(Vector properties) throws IOException {
		if(isValid() == false) {
			throw new InvalidResourceException(getName());
		}

		boolean errorOccured = false;
		
		for(int i = 0; i < properties.size(); i++) {
			Property property = (Property) properties.elementAt(i);
			
			if(property.getQualifier().equals("DAV:")) {
				property.setStatus(new Status(409, "Live properties must not be set"));
				errorOccured = true;
			} else if(property.getLocalName().length() > 300) {
				property.setStatus(new Status(409, "Property name too long"));
				errorOccured = true;
			} else {
				property.setStatus(Status.OK);
			}
		}
		
		// A refused batch leaves the stored properties and the modification date as they were.
		if(errorOccured == false) {    
			for(int i = 0; i < properties.size(); i++) {
				Property property = (Property) properties.elementAt(i);
			
				writeProperty(property);
			}
			
			// Any accepted change to properties also counts as a modification of the resource.
			String dateString = DateUtils.toMaxDBISODateString(Calendar.getInstance().getTime());
			
			writeProperty(new Property(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, dateString));
			setLastModified(dateString);
		}

		return errorOccured == false;
	}

	/**
	 * Returns a lazy enumeration that yields supportedlock first, then lockdiscovery when locked,
	 * then each stored property whose local name lacks the internal_ prefix, each filled in
	 * through getProperty.
	 */
	public Enumeration getAllProperties() throws IOException {
		final Iterator iterator = myProperties.keySet().iterator();
		
		return new Enumeration() {
			private boolean supportedLockReturned = false;
			private boolean lockDiscoveryReturned = false;
			private Object myNextObject = null;
			// Starting at true makes the first hasMoreElements fetch an element; it is then set to
			// false so that repeated hasMoreElements calls do not skip ahead.
			boolean nextObjectReturned = true; // true for initialize

			private Object getNextObject() {
				Property property = null;
								
				// The two computed lock properties take no map entry; a pass that yields nothing,
				// such as an internal key, goes on to the next key.
				while((property == null) && iterator.hasNext()) {
					if(supportedLockReturned == false) {
						property = new Property(WebDAVPropertyNames.DAV_SUPPORTED_LOCK);
						supportedLockReturned = true;
					} else if(lockDiscoveryReturned == false) {
						if(isLocked()) {
							property = new Property(WebDAVPropertyNames.DAV_LOCK_DISCOVERY);
						}
						lockDiscoveryReturned = true;
					}
					
					if(property == null) {
						QualifiedName key = (QualifiedName) iterator.next();

						// do not return internal properties
						if(key.getLocalName().startsWith("internal_") == false) {
							property = new Property(key);
						}
					}

					if(property != null) {
						try {
							getProperty(property);
						} catch(IOException e) {
							property.setStatus(new Status(500, "Corrupt property value"));
						}
					}
				}

				// Marks the fetched element as pending until nextElement hands it out.
				nextObjectReturned = false;
				return property;
			}

			public boolean hasMoreElements() {
				if(nextObjectReturned)
					myNextObject = getNextObject();

				return myNextObject != null;
			}

			public Object nextElement() {
				if(hasMoreElements() == false)
					throw new NoSuchElementException();

				nextObjectReturned = true;
				return myNextObject;
			}
		};
	}

	/**
	 * Children come back in the child table's order, not sorted by name.
	 */
	public Enumeration getChildren() throws IOException {
		return getChildResources().elements();
	}

	public Enumeration getAllResources(int depth) throws IOException {
		return new ResourceEnumeration(this, depth);
	}

	/**
	 * With allowLiveProperties false, DAV: properties are refused with 409 and nothing is written;
	 * otherwise writeProperty sets the status to OK.
	 */
	private boolean setPropertyPhysically(Property property, boolean allowLiveProperties) throws IOException {
		if(allowLiveProperties == false && property.getQualifier().equals("DAV:")) {
			property.setStatus(new Status(409, "Live properties must not be set"));
		} else {
			writeProperty(property);
		}

		return property.getStatus().getCode() == 200;
	}

	/**
	 * Returns false when this node is no longer in its parent's table.
	 */
	protected boolean deletePhysically() throws IOException {
		boolean deleted = false;
		
		// The root has no parent entry to remove, so deleting it means dropping all its children
		// at once.
		if(isRoot()) {
			myChildResources = new Hashtable(10);
			deleted = true;
		} else if(getParent() != null) {
			TransientResource parent = (TransientResource) getParent();
			deleted = parent.getChildResources().remove(getName()) != null;
		}

		return deleted;
	}

	/**
	 * A folder is created empty and a file is created from this resource's content stream; the
	 * dead properties are then copied to the new resource.
	 */
	protected Resource copyPhysically(Resource destinationParent, String destinationName, Vector locks) throws IOException {
			// create target resource: folder or file
			Resource destination;
			if(isFolder()) {
				destination = destinationParent.createFolder(destinationName, locks);
			} else {
				destination = destinationParent.createFile(destinationName, getContent(), getContentType(), getSize(), locks);
			}
			
			// set custom properties
			Enumeration allProperties = getAllProperties();
			Vector properties = new Vector();
			while(allProperties.hasMoreElements()) {
				Property property = (Property) allProperties.nextElement();
				// DAV: properties are left out because the destination computes its own live
				// properties and setPropertiesPhysically would refuse them with 409, failing the
				// whole copy.
				if(property.getQualifier().equals("DAV:") == false) {
					properties.add(property);
				}
			}
			
			if(!destination.setProperties(properties, locks)) {
				throw new IOException("Not all properties could be copied");
			}
		
		return destination;
	}

	/**
	 * Moving re-keys this same object under the new parent; it is not copied.
	 */
	protected void movePhysically(Resource destinationParent, String destinationName) throws IOException {
			if(getParent() == null) {
				throw new InvalidResourceException(getName());
			}

			// set new parent
			TransientResource oldParent = (TransientResource) getParent();
			// Removing and comparing confirms that the entry under this name really was this
			// object before it is moved.
			TransientResource moved = (TransientResource) oldParent.getChildResources().remove(getName());
			if(moved != this)
				throw new InvalidResourceException(getName());

			TransientResource parent = (TransientResource) destinationParent;
			parent.getChildResources().put(destinationName, moved);
			// The new parent's lock state is pushed down the whole subtree it now holds.
			parent.transferLockToAllChildren();

			// set displayname
			writeProperty(new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME, destinationName));
			
			// remove lock properties
			writeProperty(new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH));
			writeProperty(new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER));
			writeProperty(new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN));
	}

	/**
	 * Token, owner and depth are stored as DAV: internal properties, which is why live properties
	 * must be allowed here; the first one that fails stops the lock with an IOException.
	 */
	protected void lockPhysically(String lockToken, String owner, String depth) throws IOException {
		Property locktokenProperty = new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN, lockToken);
		if(setPropertyPhysically(locktokenProperty, true) == false) {
			throw new IOException("Cannot set " + locktokenProperty.toString());
		}
		
		Property lockownerProperty = new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER, owner);
		if(setPropertyPhysically(lockownerProperty, true) == false) {
			throw new IOException("Cannot set " + lockownerProperty.toString());
		}

		Property lockdepthProperty = new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH, depth);
		if(setPropertyPhysically(lockdepthProperty, true) == false) {
			throw new IOException("Cannot set " + lockdepthProperty.toString());
		}
		
		// Descendants receive the new lock before the call returns.
		transferLockToAllChildren();
	}

	protected void unlockPhysically(int depth) throws IOException {
		// remove the lock properties, stopping at the first one that fails
		if(setPropertyPhysically(new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN), true)) {
			if(setPropertyPhysically(new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER), true)) {
				setPropertyPhysically(new Property(WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH), true);
			}
		}
		
		// Only a depth of 2 makes the change reach descendants; other depths touch this node
		// alone.
		if(depth == 2) {
			transferLockToAllChildren();
		}
	}

	/**
	 * Maps the path of each locked descendant, not this node itself, to its lock token and
	 * resource type.
	 */
	protected Map getNestedLocks() throws IOException {
		Map result = new Hashtable();
		
		addNestedLocks(result);
			
		return result;
	}

	protected void removeAllNestedLocks() throws IOException {
		removeNestedLocks();
	}
	
	/**
	 * Recursion depth-first; a locked child's own descendants are still searched.
	 */
	private void addNestedLocks(Map map) throws IOException {
		if(isFolder()) {
			Enumeration children = getChildren();
		
			while(children.hasMoreElements()) {
				TransientResource resource = (TransientResource) children.nextElement();

				if(resource.isLocked()) {
					map.put(resource.getPath(), new String[] {resource.getLockToken(), resource.getResourceType()});
				}
				
				resource.addNestedLocks(map);
			}
		}
	}

	private void removeNestedLocks() throws IOException {
		if(isLocked()) {
			// A locked node is unlocked at its own depth and its subtree is not visited further;
			// only unlocked folders are walked further down.
			unlockPhysically(getLockDepth());
		} else if(isFolder()) {
			Enumeration children = getChildren();
			while(children.hasMoreElements()) {
				TransientResource resource = (TransientResource) children.nextElement();
				resource.removeNestedLocks();
			}
		}
	}
	////////////////////
	// other functions
	////////////////////

	private boolean isValid() {
		// Hashtable.contains compares values, so this checks that the parent still holds this
		// exact object under some name.
		return isRoot() ||  ((TransientResource) getParent()).getChildResources().contains(this);
	}

	/**
	 * Checks run in order: this node is valid, the name is present, this is a folder, the name is
	 * unused, and lock tokens match; each failure has its own exception.
	 */
	protected Resource createResourcePhysically(int resourceType, String resourceName, InputStream input, String contentType, long contentLength, Vector locks) throws IOException {
		if(isValid() == false) {
			throw new InvalidResourceException(getName());
		}

		if((resourceName == null) || (resourceName.length() == 0)) {
			throw new MissingResourceNameException();
		}
	
		if(isFolder() == false) {
			throw new FolderRequiredException(getPath());
		}
	
		if((resourceName == null) || (resourceName.length() == 0)) {
			throw new MissingResourceNameException();
		}
	
		if(getChildResources().containsKey(resourceName)) {
			throw new ResourceExistsException(resourceName);
		}
		
		if(isLocked() && checkLockToken(locks) == false) {
			throw new ParentLockedException(getPath());
		}
	  
		// Size starts at 0; createContent sets the real size for files.
		TransientResource newResource = new TransientResource(this, resourceName, resourceType, contentType, 0);
		if(resourceType == FILE_TYPE) {
			try {
				newResource.createContent(input, contentType, contentLength);
			} catch(IOException e) {
				// Unregisters the half-built child so that a failed upload leaves no entry behind.
				getChildResources().remove(resourceName);
				throw e;
			}
		}
	
		newResource.setLiveProperties(true);
		transferLockToChild(newResource);
		
		return newResource;
	}

	/**
	 * With a length of 10000 and a stream that fills each read, the chunks are 4096, 4096 and 1808
	 * bytes, and the size becomes the 10000 bytes read.
	 */
	private void createContent(InputStream input, String type, long length) throws IOException {
		List content = new LinkedList();
		byte[] inBuffer = new byte[4 * 1024];
		int packageLength = 0;
		long bytesRead = 0;

		// read input stream into our list
		if(length < 0) {
			// ContentLength not available
			while((packageLength = input.read(inBuffer)) >= 0) {
				// Copying into an exact-size array keeps unused buffer bytes out of the stored
				// content.
				byte[] buffer = new byte[packageLength];
				System.arraycopy(inBuffer, 0, buffer, 0, packageLength);
				content.add(buffer);
				bytesRead += packageLength;
			}
		} else {
			// ContentLength available 
			while(length > 0) {
				// read next package
				packageLength = input.read(inBuffer, 0, (length > inBuffer.length) ? inBuffer.length : (int) length);

				// Correct ContentLength?
				if(packageLength < 0) {
					// The stream ended before the declared length was reached.
					throw new IOException("ContentLength too long");
				}

				byte[] buffer = new byte[packageLength];
				System.arraycopy(inBuffer, 0, buffer, 0, packageLength);
				content.add(buffer);
				length -= packageLength;
				bytesRead += packageLength;
			}
			
			// The loop exits only once length has reached zero, or by the throw above.
			if(length != 0) {
				throw new IOException("ContentLength does not match header");
			}
			
			// The input is closed only when the length was declared; on the unknown-length path
			// the caller still owns the stream.
			input.close();
		}

		myContent = content;
		setSize(bytesRead);
		setContentType(type);
	}
	
	/**
	 * Rewrites every computed live property from the current fields. Pass true only when the
	 * resource is created, so that overwrites keep the creation date.
	 */
	private void setLiveProperties(boolean changeCreationDate) throws IOException {
		writeProperty(new Property(WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, getContentType()));
		writeProperty(new Property(WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(getSize())));
		
		if(isFolder()) {
			writeProperty(new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE, Resource.COLLECTION_RESOURCE_TAG));
		} else if(isNullResource()) {
			writeProperty(new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE, Resource.NULL_RESOURCE_TAG));
		} else {
			writeProperty(new Property(WebDAVPropertyNames.DAV_RESOURCE_TYPE, ""));
		}

		String dateString = DateUtils.toMaxDBISODateString(Calendar.getInstance().getTime());
		
		writeProperty(new Property(WebDAVPropertyNames.DAV_GET_LAST_MODIFIED, dateString));
		setLastModified(dateString);
		
		if(changeCreationDate) {
			writeProperty(new Property(WebDAVPropertyNames.DAV_CREATION_DATE, dateString));
		}

		if(isRoot()) {
			writeProperty(new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME, "/"));
		} else {
			// Non-root names are wrapped in CDATA so that characters such as < and & stay valid
			// inside the XML text.
			writeProperty(new Property(WebDAVPropertyNames.DAV_DISPLAY_NAME, "<![CDATA[" + getName() + "]]>"));
		}

		writeProperty(new Property(WebDAVPropertyNames.DAV_GET_E_TAG, getETag()));
	}
	
	/**
	 * A null value deletes the entry; any other value is stored as XML text. The status is set to
	 * OK either way.
	 */
	private void writeProperty(Property property) throws IOException {
		if(property.hasNullValue())
		{
			myProperties.remove(property);
		}
		else
		{
			// Properties are stored under a fresh QualifiedNameImpl, so getProperty finds them by
			// qualifier and local name.
			QualifiedNameImpl key = new QualifiedNameImpl(property.getQualifier(), property.getLocalName());
			myProperties.put(key, property.getXMLText());
		}

		property.setStatus(Status.OK);
	}

	/**
	 * Recursion covers every descendant folder, calling transferLockToChild on each child at each
	 * level.
	 */
	private void transferLockToAllChildren() {
		if(isFolder()) {
			Enumeration children = getChildResources().elements();
			while(children.hasMoreElements()) {
				TransientResource child = (TransientResource) children.nextElement();
				transferLockToChild(child);
				child.transferLockToAllChildren();
			}
		}
	}
}
