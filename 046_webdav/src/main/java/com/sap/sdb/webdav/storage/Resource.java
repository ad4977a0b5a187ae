package com.sap.sdb.webdav.storage;

import com.sap.sdb.tools.util.Assert;
import com.sap.sdb.tools.util.io.UTF8Data;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import org.eclipse.webdav.dom.QualifiedName;
import org.eclipse.webdav.internal.kernel.Status;

public abstract class Resource {
	
	public static String COLLECTION_CONTENTTYPE = "sapdbwww/directory";
	public static String NULL_CONTENTTYPE = "sapdbwww/nullresource";
	public static String NULL_RESOURCE_TAGNAME = "nullresource";
	public static String NULL_RESOURCE_TAG = "<" + NULL_RESOURCE_TAGNAME + " xmlns=\"DAV:\"/>";
	public static String COLLECTION_RESOURCE_TAGNAME = "collection";
	public static String COLLECTION_RESOURCE_TAG = "<" + COLLECTION_RESOURCE_TAGNAME + " xmlns=\"DAV:\"/>";
	public static String XDB_RESOURCE_TAGNAME = "xdbresource";
	public static String XDB_RESOURCE_TAG = "<" + XDB_RESOURCE_TAGNAME + " xmlns=\"DAV:\"/>";
	private static String DEFAULT_SUPPORTED_LOCK =
			"<lockentry xmlns=\"DAV:\"><lockscope><exclusive/>" + 
			"</lockscope><locktype><write/></locktype></lockentry>";

	public static int NULL_RESOURCE_TYPE = 1;
	public static int FOLDER_TYPE = 2;
	public static int FILE_TYPE = 3;
	public static int XDB_FILE_TYPE = 4;

	private Repository myRepository;        // Reference to repository

	private Resource myParentResource;
	private String myETag;
	private String myName;
	private int myType;
	private String myContentType;
	private long mySize;
	private String myLastModified;			// Last modification date

	private String myLockToken;				// Non-null for locked resources
	private int myLockDepth;				// Lock depth, see RFC2518 for details
	private String myLockOwner;				// XML-serialized DAV:owner tag or null
	private boolean myOwnsLock;             // True if this resource had the lock
    														// on the current request


	/**
	 * Constructs a Persistence root resource.
	 */
	Resource(Repository repository, String name) {
		myRepository = repository;
		myParentResource = null;
		myName = name;
		myType = FOLDER_TYPE;
		myContentType = COLLECTION_CONTENTTYPE;
		mySize = 0;

		myLockToken = null;
		myLockDepth = 0;
		myLockOwner = null;
		myOwnsLock = false;
		
		myETag = null;
	}


	/**
	 * Constructs a new resource.
	 */
	Resource(Resource parent, String name, int type,
	         String contentType, long size) {
		// The repository is taken from the parent, so every resource in a tree shares one
		// repository.
		Assert.isNotNull(parent);
		myRepository = parent.getRepository();
		myParentResource = parent;
		myName = name;
		myType = type;
		myContentType = contentType;
		mySize = size;

		myLockToken = null;
		myLockDepth = 0;
		myLockOwner = null;
		myOwnsLock = false;
		
		myETag = null;
	}
	
	
	/**
	 * Returns a reference to the repository.
	 */
	Repository getRepository() {
		return myRepository;
	}


	/**
	 * Returns parent resource if any.
	 */
	public Resource getParent() {
		return myParentResource;
	}


	/**
	 * Returns true if this is a root folder.
	 */
	public boolean isRoot() {
		// A root must be a folder without a parent; a parentless resource of any other type is not
		// a root.
		return isFolder() && getParent() == null;
	}


	/**
	 * Gets the resource name.
	 */
	public String getName() {
		return myName;
	}


	/**
	 * Returns the resource's canonical path.
	 */
	public String getPath() {
		// The root contributes "/" and not its name. Folders add a trailing slash: a folder "docs"
		// under the root gives "/docs/", and a file "x.txt" in it gives "/docs/x.txt".
		if (getParent() == null) return "/";
		String path = getParent().getPath()+getName();
		if (isFolder())
			path += '/';
		return path;
	}


	/**
	 * Gets the resource type. Valid values are represented by
	 * the constants <code>NULL_RESOURCE_TYPE</code>,
	 * <code>FOLDER_TYPE</code>, <code>FILE_TYPE</code> and
	 * <code>XDB_FILE_TYPE</code>
	 */
	public int getType() {
		return myType;
	}
	
	
	/**
	 * Sets the resource type
	 */
	protected void setType(int type) {
		myType = type;
	}


	/**
	 * Gets the resource's type. Valid values are contained in
	 * the DTD of a &lt;DAV:resourcetype&gt; tag or the empty
	 * string.
	 */
	public String getResourceType() {
		// FILE_TYPE falls into the last branch and gets an empty resource type.
		if (myType==XDB_FILE_TYPE)
			return XDB_RESOURCE_TAGNAME;
		else if (myType==FOLDER_TYPE)
			return COLLECTION_RESOURCE_TAGNAME;
		else if (myType==NULL_RESOURCE_TYPE)
			return NULL_RESOURCE_TAGNAME;
		else    // must not happen in WebDAV
			return "";
	}


	/**
	 * Gets the XML-serialized resource type tag,for example
	 * "&lt;DAV:collection/&lt;"
	 */
	public String getResourceTag() {
		if (myType==XDB_FILE_TYPE)
			return XDB_RESOURCE_TAG;
		else if (myType==FOLDER_TYPE)
			return COLLECTION_RESOURCE_TAG;
		else if (myType==NULL_RESOURCE_TYPE)
			return NULL_RESOURCE_TAG;
		else    // must not happen in WebDAV
			return "";
	}


	/**
	 * Gets the content mime type.
	 */
	public String getContentType() {
		return myContentType;
	}
	
	
	/**
	 * Sets the resource's content type
	 */
	void setContentType(String type) {
		myContentType = type;
	}


	/**
	 * Gets the content length.
	 */
	public long getSize() {
		return mySize;
	}
	
	
	/**
	 * Sets the content length.
	 */
	void setSize(long size) {
		mySize = size;
	}
	
	
	/**
	 * Gets the last modification date of the resource.
	 */
	public String getLastModified() {
		return myLastModified;
	}


	/**
	 * Sets the last modification date of the resource.
	 */
	void setLastModified(String newDate) {
		myLastModified = newDate;
	}


	/**
	 * Returns true if this resource is a NULL resource.
	 */
	public boolean isNullResource() {
		return myType==NULL_RESOURCE_TYPE;
	}


	/**
	 * Returns true if this resource is a folder.
	 */
	public boolean isFolder() {
		return myType==FOLDER_TYPE;
	}


	/**
	 * Returns true if this resource is a file.
	 */
	public boolean isFile() {
		return myType==FILE_TYPE;
	}


	/**
	 * Returns true if this resource is a XDB resource.
	 */
	public boolean isXDBResource() {
		return myType==XDB_FILE_TYPE;
	}


	/**
	 * Sets a lock token. This method should only be called
	 * by <code>lock(ownerElement)</code>.
	 *
	 * @param   lockToken   The lock token
	 * @see     #lock(OwnerElement)
	 */
	void setLockToken(String lockToken) {
		myLockToken = lockToken;
	}

	
	public String getLockToken() {
		return myLockToken;
	}


	/**
	 * Sets the lock depth. This method should only be called
	 * by <code>lock(ownerElement)</code>.
	 *
	 * @param   depth       Depth of the lock: 0 for lock-null
	 *                      or single resource locks, 2 for
	 *                      parent folders and all children
	 * @see     #lock(OwnerElement)
	 */
	void setLockDepth(int depth) {
		myLockDepth = depth;
	}


	/**
	 * Returns the lock depth. This value is 0 for lock-null
	 * and single resources, 2 for all other locks.
	 */
	public int getLockDepth() {
		return myLockDepth;
	}
	
	
	/**
	 * Sets the lock owner. This method should only be called
	 * by <code>lock(ownerElement)</code>.
	 *
	 * @param   owner       The lock owner
	 * @see     #lock(OwnerElement)
	 */
	void setLockOwner(String owner) {
		myLockOwner = owner;
	}


	/**
	 * Returns the lock owner or null if there is none.
	 */
	public String getLockOwner() {
		return myLockOwner;
	}


	/**
	 * Returns true if this resource has a lock in the sense of
	 * RFC 2518. A NULL resource is locked in this sense.
	 */
	public boolean isLocked() {
		return myLockToken!=null;
	}


	/**
	 * Defines whether this resource has a synchronized lockToken
	 * at the database. For locks of depth 0 this is the case for
	 * NULL and empty folders. All resources on the path from the
	 * repository root to such a locked vertex own a lock of depth
	 * 2.
	 */
	void setOwnsLock(boolean ownsLock) {
		myOwnsLock = ownsLock;
	}


	/**
	 * Returns true if this resource had the synchronized lockToken
	 * at the database.
	 */
	public boolean ownsLock() {
		return myOwnsLock;
	}
    
    
    /**
     * Sets the entity tag attribute.
     */
    public void setETag(String eTag) {
        myETag = eTag;
    }
    
    
    /**
     * Gets the entity tag attribute.
     */
    public String getETag() {
        return myETag;
    }


	/**
	 * Returns the supported lock XML fragment used for
	 * PROPFIND and PROPPATCH requests.
	 */
	public String getSupportedLock() {
		return DEFAULT_SUPPORTED_LOCK;
	}


	/**
	 * Returns true if a resource with the given path already
	 * exists. The path is assumed to be relative to this
	 * resource's path.
	 */
	public boolean exists(String path) throws IOException {
		return searchResource(path, false) != null;
	}


	/**
	 * Returns the resource with the given path. The provided path
	 * is assumed to be relative to this resource path.
	 * The last token can be locked for update but all other tokens
	 * will be retrieved in shared mode.
	 *
	 * Returns <CODE>null</CODE> if this path does not exist.
	 */
	public Resource searchResource(String path, boolean forUpdate)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: searchResource " + getPath()+path);
		// Sanity check
		if (path == null)
			throw new IOException("Path is null in searchResource()");
		// An empty relative path resolves to this resource itself.
		if (path.length() == 0)
			return this;
		// Paths are relative with no leading or trailing slash. StringTokenizer drops empty
		// segments, so "a//b" is resolved like "a/b".
		if (path.charAt(0) == '/' || path.charAt(path.length()-1) == '/')
			throw new IOException("Path contains leading or trailing slash " +
			                      "in searchResource()");

		// get resource
		Resource resource = this;
		StringTokenizer tokens = new StringTokenizer(path, "/");
		// The walk stops at the first missing segment and returns null.
		while (resource != null && tokens.hasMoreTokens()) {
			String directory = tokens.nextToken();
			// Only the last segment is fetched for update. For "a/b/c", a and b are read shared
			// and c for update.
			if (forUpdate && !tokens.hasMoreTokens()) {
				resource = resource.getChild(directory, true);
			} else {
				resource = resource.getChild(directory, false);
			}
		}
		return resource;
	}


	/**
	 * Creates a folder with the given name in this folder
	 * and returns it.
	 */
	public Resource createFolder(String name)
	throws IOException {
		return createFolder(name, null);
	}	
    
    
    /**
     * Creates a folder with the given name in this folder
     * and returns it.
     */
    public final Resource createFolder(String folderName, Vector locks)
    throws IOException {
        if (isLoggingEnabled()) log("Resource: createFile " + getPath()+folderName);
        return createResourcePhysically(FOLDER_TYPE, folderName,
                                        null, COLLECTION_CONTENTTYPE, 0,
                                        locks);
    }


	/**
	 * Creates a file with the given name and content in this
	 * folder and returns it.
	 */
	public final Resource createFile(String filename, InputStream input,
	                           String contentType, long length)
	throws IOException{
		if (isLoggingEnabled()) log("Resource: createFile " + getPath()+filename);
		return createResourcePhysically(FILE_TYPE, filename,
		                                input, contentType, length,
		                                null);
	}
    
    
    /**
     * Creates a file with the given name and content in this
     * folder and returns it.
     */
    public final Resource createFile(String filename, InputStream input,
                               String contentType, long length, Vector locks)
    throws FolderRequiredException, MissingResourceNameException,
           ParentLockedException, ResourceNameTooLongException,
           ResourceExistsException, ParentVanishedException,
           IOException {
        if (isLoggingEnabled()) log("Resource: createFile " + getPath()+filename);
        return createResourcePhysically(FILE_TYPE, filename,
                                        input, contentType, length,
                                        locks);
    }


	/**
	 * Returns a reference to the persistent null resource. The method
	 * fails when a non-null resource already exists under the given
	 * name.
	 */
	public final Resource reserve(String resourceName,
	                        OwnerElement owner, Vector locks)
	throws FolderRequiredException, MissingResourceNameException,
	ParentLockedException, ResourceNameTooLongException,
	ResourceExistsException, ParentVanishedException, IOException {
        if (isLoggingEnabled()) log("Resource: reserve " + getPath()+resourceName);
		Resource nullResource = createResourcePhysically(
		                            NULL_RESOURCE_TYPE, resourceName, 
		                            null, NULL_CONTENTTYPE, 0, locks);
		// A reserved null resource is locked at depth 0 immediately after it is created.
		nullResource.lock(owner, locks);
		return nullResource;
	}
    
    
    /**
     * Creates a resource with the given name and content 
     * in this folder and returns it. This method can 
     * be used to create collections, files or NULL ressources.
     */
    protected abstract Resource createResourcePhysically(int type, String name,
                                 InputStream input, String contentType,
                                 long length, Vector locks) 
    throws FolderRequiredException, MissingResourceNameException,
    ParentLockedException, ResourceNameTooLongException,
    ResourceExistsException, ParentVanishedException, IOException;


	public final Resource instantiateFile(InputStream input, String contentType,
	                                long contentLength, Vector locks)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: instantiateFile " + getPath());
		if (isNullResource()) {
			// A null resource is normally locked, so instantiating it requires its token.
			if (isLocked() && !checkLockToken(locks))
				throw new ResourceLockedException(getPath());
			return instantiateResourcePhysically(FILE_TYPE, input,
			                            contentType, contentLength);
		}
		else throw new IOException("Instantiation is only allowed " +
		                           "for NULL resources");
	}


	public final Resource instantiateCollection(Vector locks)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: instantiateCollection " + getPath());
		if (isNullResource()) {
			if (isLocked() && !checkLockToken(locks))
				throw new ResourceLockedException(getPath());

			return instantiateResourcePhysically(FOLDER_TYPE, null,
			                        COLLECTION_CONTENTTYPE, 0);
		}
		else throw new IOException("Instantiation is only allowed " +
		                           "for NULL resources");
	}


	protected abstract Resource instantiateResourcePhysically(
	                                int type, InputStream input,
	                                String contentType,
	                                long contentLength)
		throws IOException;
	

	/**
	 * Overwrites the content of this resource with the given
	 * input stream. The content type is also updated.
	 */
	public void overwriteContent(InputStream input,
	                             String contentType, long length)
	throws IOException {
		overwriteContent(input, contentType, length, null);
	}
    
    
    /**
     * Overwrites the content of this resource with the given
     * input stream. The content type is also updated.
     */
    public abstract void overwriteContent(InputStream input,
                                 String contentType, long length,
                                 Vector locks) 
    throws IOException;


	/**
	 * Deletes the persistent resource. The method succeeds if the
	 * parent folder or the resource itself is locked with a semantic
	 * equivalent token.
	 * If the resource could not be physically deleted, this method
	 * throws @link #ResourceNotFoundEception. If this happend for a
	 * nullResource, it can be ignored.
	 * This method may fail if this is a folder which contains
	 * nested locks, i.e. locks not owned by his resource.
	 * The mustExist parameter must be true only when called by the
	 * ressource path, from a delete request. If the deletion
	 * occurs during an inner membership visit for instance and
	 * a null resource has to be deleted or a resource which was
	 * deleted just a millisecond before, it's not a problem.
	 */
	public void delete(boolean mustExist)
	throws ResourceLockedException, ParentLockedException,
	ResourceNotFoundException, NestedLocksException, IOException {
		delete(null, mustExist);
	}
    
    
    /**
     * Deletes the persistent resource. The method succeeds if the
     * parent folder or the resource itself is locked with a semantic
     * equivalent token.
     * If the resource could not be physically deleted, this method
     * throws @link #ResourceNotFoundEception. If this happend for a
     * nullResource, it can be ignored.
     * This method may fail if this is a folder which contains
     * nested locks, i.e. locks not owned by his resource.
     * The mustExist parameter must be true only when called by the
     * ressource path, from a delete request. If the deletion
     * occurs during an inner membership visit for instance and
     * a null resource has to be deleted or a resource which was
     * deleted just a millisecond before, it's not a problem.
     */
    public void delete(Vector locks, boolean mustExist)
    throws ResourceLockedException, ParentLockedException,
    ResourceNotFoundException, NestedLocksException, IOException {
        if (isLoggingEnabled()) log("Resource: delete " + getPath());
        
        // check locks
        if (isLocked() && !checkLockToken(locks))
            throw new ResourceLockedException(getPath());
        
        // Removing a member changes its parent, so the parent's lock token must be offered as well
        // as this resource's own.
        if (getParent()!=null && getParent().isLocked() &&
             !checkLockToken(getParent().getLockToken(), locks))
                throw new ParentLockedException(getPath());

        // do delete
        if (!isFolder()) {
            // With mustExist false, a resource that could not be physically deleted is silently
            // accepted.
            if (!deletePhysically() && mustExist)
                throw new ResourceNotFoundException(getPath());
        }
        else {
            // check if this folder contains nested locks
            Vector nestedLocks = checkNestedLocks(getNestedLocks(), locks);
            if (!nestedLocks.isEmpty())
                throw new NestedLocksException(getPath(), nestedLocks);
            
            if (!deletePhysically() && mustExist)
                throw new ResourceNotFoundException(getPath());
        }
    }

    
    /**
     * Copy this resource to the destination parent resource given the name of the
     * destination resource into the respective parent of the destination resource.
     * Returns this resource's copy.
     */
    public final Resource copy(Resource destinationParent, String destinationName, 
                               int depth, boolean overwrite, 
                               Vector locks, Vector status)
    throws IOException, NullResourceException, FolderRequiredException,
           ResourceLockedException, ParentLockedException, 
           ParentVanishedException, ResourceExistsException {
        return internalCopyAndMove(destinationParent, destinationName, depth,
                                   overwrite, locks, status, false);
    }
    
    
    /**
     * Moves this resource to the destination parent resource given the name of the
     * destination resource into the respective parent of the destination resource.
     * Returns the moved resource.
     */
    public Resource move(Resource destinationParent, String destinationName, 
                         int depth, boolean overwrite, 
                         Vector locks, Vector status)
    throws IOException, NullResourceException, FolderRequiredException,
           ResourceLockedException, ParentLockedException, 
           ParentVanishedException, ResourceExistsException {
        return internalCopyAndMove(destinationParent, destinationName, depth,
                                   overwrite, locks, status, true);
    }


	public InputStream getContent()
	throws IOException {
                Range range = new Range(0, getSize());
                return getContent(range);
	}
    
    
    /**
     * Returns an input stream with the contents of a range of this resource.
     */
    public InputStream getContent(Range range) throws IOException {
        // This log call has no level guard, so the message is built even when FINE logging is off.
        log("Resource: getContent " + getPath() + " (range=" + range.toString());
        // The range is checked against the current size before the folder check.
        range.checkLength(getSize());
        if (isFolder())
            throw new IOException("This resource has no content");
        return getContentPhysically(range);
    }
    

    /**
     * Sets a property
     */
    public boolean setProperty(Property property)
    throws IOException {
        return setProperty(property, null);
    }
    
    
    /**
     * Sets a property
     */
    public boolean setProperty(Property property, Vector locks)
    throws IOException {
        Vector properties = new Vector(1);
        properties.add(property);
        return setProperties(properties, locks);
    }
    
    
    /**
     * Gets a property.
     *
     * @param       property        The property with an empty value field
     */
    public abstract Property getProperty(Property property)
    throws IOException;
    
    
    /**
     * Sets the properties contained in the given property vector.
     */
    public boolean setProperties(Vector properties)
    throws IOException {
        return setProperties(properties, null);
    }
    
    
    /**
     * Sets the properties contained in the given property vector.
     */
    public boolean setProperties(Vector properties, Vector locks)
    throws IOException {
        if (isLoggingEnabled()) log("Resource: setProperties " + getPath()+
                                    " (" + properties.toString() + ")");
        // An empty set succeeds before the null-resource and lock checks are made.
        if (properties.isEmpty())
            return true;
                
        // modify properties
        if (isNullResource())
            throw new NullResourceException(getPath());
            
        if (isLocked() && !checkLockToken(locks))
            throw new ResourceLockedException(getPath());
            
        boolean ok = setPropertiesPhysically(properties);
        
        // Change the status of all properties if there was an system error
        if (!ok) for (int i=0; i<properties.size(); i++) {
            Property property = (Property)properties.elementAt(i);
            if (property.getStatus().getCode() == 200)
                property.setStatus(Status.FAILED_DEPENDENCY);
        }
        return ok;
    }
    
    
    /**
     * Gets properties by name. All properties are returned if the
     * given enumeration is <CODE>null</CODE>. A property that could
     * not be loaded gets the status CONFLICT.
     *
     * @param   properties  An <CODE>Enumeration</CODE> of
     *                      <CODE>QualifiedName</CODE>s
     *
     * @return              An <CODE>Enumeration</CODE> of
     *                      <CODE>Property</CODE>s
     */
    public Enumeration getProperties(final Enumeration properties)
    throws IOException {
        if (isLoggingEnabled()) log("Resource: getProperties " + getPath());
        if (properties==null) return getAllProperties();
        
        // The enumeration is lazy: each element is loaded only when requested, and it consumes the
        // given enumeration.
        return new Enumeration() {
            public boolean hasMoreElements() {
                return properties.hasMoreElements();
            }
            
            public Object nextElement() {
                Property property = new Property
                                (
                    (QualifiedName)properties.nextElement()
                );
                try {
                    getProperty(property);
                }
                catch (IOException e) {
                    // A property that fails to load is still returned, with status CONFLICT, so
                    // one bad property does not abort the whole listing.
                    property.setStatus(Status.CONFLICT);
                }
                return property;
            }
        };
    }


	/**
	 * Gets an enumeration of named Node objects of all properties.
	 */
	public abstract Enumeration getAllProperties()
	throws IOException;
    
    
    /**
     * Gets an enumeration of references to all children
     * in this his folder.
     */
    public abstract Enumeration getChildren()
    throws IOException;
    
    
    /**
     * Gets an enumeration of references to all resources in this
     * his folder.
     */
    public abstract Enumeration getAllResources(int depth)
    throws IOException;
    
    
    /**
     * Locks this resource. The lock token and owner parameters must be
     * parsed and stored in the repository as properties.
     *
     * @param ownerElement     The owner element of the lock request or <CODE>null</CODE>
     *
     * @return     The DAV:lockdiscovery property of this resource
     */
    public Property lock(OwnerElement ownerElement)
    throws IOException {
        return lockInternal(ownerElement, 0, null);
    }
    
    
    /**
     * Locks this resource. The lock token and owner parameters must be
     * parsed and stored in the repository as properties.
     *
     * This method never checks any nested locks.
     * @param ownerElement     The owner element of the lock request or <CODE>null</CODE>
     *
     * @return     The DAV:lockdiscovery property of this resource
     */
    public Property lock(OwnerElement ownerElement, Vector locks)
    throws ResourceLockedException, LockConflictException, IOException {
        return lockInternal(ownerElement, 0, locks);
    }
	
	
	/**
	 * Locks this resource and all nested members. The lock token and owner
	 * parameters are used to created properties.
	 */
	public Property lockAll(OwnerElement ownerElement)
	throws ResourceLockedException, LockConflictException, IOException {
		return lockInternal(ownerElement, 2, null);
	}
	
	
	/**
	 * Locks this resource and all nested members. The lock token and owner
	 * parameters must be parsed and stored in the repository as properties.
	 *
	 * @param ownerElement     The owner element of the lock request or <CODE>null</CODE>
	 *
	 * @return     The DAV:lockdiscovery property of this resource
	 */
	public Property lockAll(OwnerElement ownerElement, Vector locks)
	throws ResourceLockedException, LockConflictException, IOException {
		return lockInternal(ownerElement, 2, locks);
	}


	/**
	 * Removes the lock token if it matches. A NULL resource is
	 * deleted first.
	 */
	public void unlock(String lockToken)
	throws IOException {
                if (isLoggingEnabled()) log("Resource: unlock " + getPath()+
                        " (locktoken=" + lockToken + ")");
		// A null resource exists only because of its lock, so unlocking deletes it. The given
		// token is the only one offered, and mustExist is false, so a resource already gone is not
		// an error.
		if (isNullResource()) {
			Vector locks = new Vector();
			locks.add(lockToken);
			delete(locks, false);
		}
		if (isLocked()) {
			// A resource that only inherited a depth-2 lock has ownsLock false, so it cannot be
			// unlocked directly. The unlock must target the resource that owns the lock.
			if (!myLockToken.equals(lockToken) || !ownsLock())
				throw new ResourceLockedException(getPath());
			
			// The depth is read before the fields are reset, because unlockPhysically needs the
			// depth of the lock being removed and setLockDepth(0) would lose it.
			int depth = getLockDepth();
			clearLock();

			unlockPhysically(depth);
		}
	}
	
	
	/**
	 * Removes the lock token if it matches.
	 * @param depth       The depth of the unlocked vertex
	 */
	protected abstract void unlockPhysically(int depth)
	throws IOException;
	
	
	/**
	 * Returns the resource path.
	 */
	public String toString() {
		return getPath();
	}


	/**
	 * The following methods must only be implemented if the repository
	 * is an XDB repository.
	 */
	public Long getXDBDocID()
	throws IOException {
		throw new IOException("The method getXMLDocID is only allowed in XML-DB repositories.");
	}
	
	public Resource createXMLFile(String filename, InputStream input,
                        String contentType, long length)
	throws IOException {
		throw new IOException("The method createXMLFile is only allowed in XML-DB repositories.");
	}
	
	public void overwriteXMLContent(InputStream input, String contentType,
	                                long length)
	throws IOException {
		throw new IOException("The method overwriteXMLFile is only allowed in XML-DB repositories.");
	}

	public InputStream getXMLContent()
	throws IOException {
		throw new IOException("The method getXMLContent is only allowed in XML-DB repositories.");
	}
	
	public UTF8Data xQuery(InputStream query)
	throws IOException {
		throw new IOException("The method xQuery is only allowed in XML-DB repositories.");
	}
	
	public void xUpdate(InputStream update)
	throws IOException {
		throw new IOException("The method xUpdate is only allowed in XML-DB repositories.");
	}


	//----------------------------------------------------------------------------
	//    Protected helper methods
	//----------------------------------------------------------------------------
	/**
	 * Returns true if the set of parameter locks contains the single
	 * resource's lockToken. If used during instantiation, the
	 * internal resource's lockToken must be set first.
	 */
	protected boolean checkLockToken(Vector locks) {
		return checkLockToken(getLockToken(), locks);
	}


	/**
	 * Returns true if the set of parameter locks contains the
	 * parameter lockToken.
	 */
	protected boolean checkLockToken(String lockToken, Vector locks) {
		// A null token list never matches, so a locked resource always rejects a request without
		// tokens.
		if (locks != null) {
			return locks.contains(lockToken);
		}
		else return false;
	}


	/**
	 * Returns an input stream with the contents of a range of this resource.
	 */
	protected abstract InputStream getContentPhysically(Range range)
	throws IOException;


	/**
	 * Sets the properties (DAV:name-String, value) on the
	 * persistence storage.
	 *
	 * @param properties The properties to modify
	 */
	protected abstract boolean setPropertiesPhysically(Vector properties)
	throws IOException;


	/**
	 * Copies this resource to the given parent using the given name.
	 */
	protected abstract Resource copyPhysically(Resource destinationParent,
	        String destinationName, Vector locks)
	throws IOException;


	/**
	 * Moves this resource to the given parent using the given name.
	 */
	protected abstract void movePhysically(Resource destinationParent,
	                                       String destinationName)
	throws IOException;


	/**
	 * This method returns a map of the full path of each lock owner
	 * that is a member of this collection. Each lock owner maps to a
	 * pair of the lock token and the resource type tag name.
	 */
	protected abstract Map getNestedLocks()
	throws IOException;


	/**
	 * Returns an empty vector if there are no unresolved nested locks.
	 * Unresolved locks are locks whose lock tokens are not contained in
	 * the parameter Vector lockTokens; for each of them a LOCKED status
	 * is returned.
	 */
	protected Vector checkNestedLocks(Map nestedLocks, Vector lockTokens)
	throws IOException {
		Vector errorStatus = new Vector();
		Iterator locksFound = nestedLocks.keySet().iterator();
		while (locksFound.hasNext()) {
			String resourceName = (String)locksFound.next();
			// Each map value is a String array holding the lock token at index 0 and the resource
			// type tag name at index 1.
			String nestedLockToken = ((String[])nestedLocks.get(resourceName))[0];
			// A null token list resolves nothing, so every nested lock is reported.
			if (!(lockTokens != null &&
				  lockTokens.contains(nestedLockToken))) {
				errorStatus.add(new ResourceStatus(resourceName, Status.LOCKED));
			}
		}

		return errorStatus;
	}


	/**
	 * Removes all locks from the database including the exclusive parent
	 * lock on each resource. This happens when a nested lock is resolved
	 * by a request to this folder.
	 */
	protected abstract void removeAllNestedLocks()
	throws IOException;


	/**
	 * Returns the child resource handle with the given name or null.
	 * The last token can be locked for update.
	 */
	protected abstract Resource getChild(String name, boolean forUpdate)
	throws IOException;


	/**
	 * Deleted all properties from the persistence storage and
	 * deletes the resource itself.
	 *
	 * @return     True if the resource was physically deleted
	 */
	protected abstract boolean deletePhysically()
	throws IOException;


	/**
	 * Copies all children of this folder deep recursively. The child
	 * folders and files are created using the <code>copyPhysically</code>
	 * method. The method will abort as soon as an error occurs and set an
	 * appropriate error message.
	 *
	 * @param destinationParent      The destination parent
	 * @param destinationName        The destinationName
	 * @param depth                  0 for single folder, 2 for deep
	 * @param locks                  The lock tokens of the request
	 * @param errorStatus            In case of a failure these stati must be set
	 * @return                       Target resource or null in error case
	 * @throws IOException           Repository excpetions
	 */
	protected final Resource copyFolder(
	                                Resource destinationParent,
	                                String destinationName,
	                                int depth, Vector locks,
	                                Vector errorStatus)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: copyFolder " + getPath()+" "+
		        destinationParent.getPath()+destinationName);
		Resource destination = copyPhysically(destinationParent,
		                                      destinationName, locks);
		// Depth 0 copies only the folder node. Depth 2 recurses fully. Any other positive depth
		// copies the direct children with target depth 0, so subfolders arrive empty; with depth
		// 1, "/a/b/" is copied but "/a/b/c" is not.
		if (depth > 0) {
			Enumeration children = getChildren();
			int targetdepth = 0;
			if (depth==2) targetdepth = 2;
			while (children.hasMoreElements()) {
				Resource resource = null;
				try {
					// A NoSuchElementException leaves resource null, and that entry is skipped
					// instead of ending the copy.
					resource = (Resource)children.nextElement();
				}
				catch(NoSuchElementException e) {}
				if (resource != null)
					try {
						if (resource.isFolder()) {
							// The return values of the recursive calls are not checked. Failures
							// of members reach the caller only through errorStatus.
							resource.copyFolder(destination,
							                resource.getName(),
							                targetdepth, locks,
							                errorStatus);
						}
						else resource.copyFile(destination,
						                resource.getName(),
						                locks, errorStatus);
					}
					catch(IOException e) {
						// The first IOException ends the copy with a 500 status under this
						// folder's path and a null result. Members already copied are not removed
						// here.
						errorStatus.add(new ResourceStatus(getPath(), 
								new Status(500, e.toString())));
						return null;
					}
			}
		}
		return destination;
	}


	/**
	 * Copies the content and all properties of this file entity to the given file.
	 *
	 * @param destinationParent      The destination parent
	 * @param destinationName        The destinationName
	 * @param locks                  The lock tokens of the request
	 * @param errorStatus            In case of a failure these stati must be set
	 * @return                       Target resource or null in error case
	 * @throws IOException           Repository excpetions
	 */
	protected final Resource copyFile(
	                                Resource destinationParent,
	                                String destinationName,
	                                Vector locks, Vector errorStatus)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: copyFile " + getPath()+" "+
		        destinationParent.getPath()+destinationName);
		// XDB files and null resources are reported through errorStatus (501 and 405) instead of
		// by exception, so a deep copy continues past them.
		if (isXDBResource()) {
			errorStatus.add(new ResourceStatus(getPath(), 
						new Status(501, "Copy of XDB files not yet implemented")));
			return null;
		}
		if (isNullResource()) {
			errorStatus.add(new ResourceStatus(getPath(), Status.METHOD_NOT_ALLOWED));
			return null;
		}
		Resource destination = null;
		destination = copyPhysically(destinationParent, destinationName, locks);
		return destination;
	}


	/**
	 * Moves the content and all properties of this folder to the given
	 * destination parent and name.
	 *
	 * @param destinationParent      The destination parent
	 * @param destinationName        The destinationName
	 * @param lockTokens             The lock tokens of the request
	 * @param nestedLocks            The nested locks of the moved folder
	 * @param errorStatus            In case of a failure these stati must be set
	 * @return                       Target resource or null in error case
	 * @throws IOException           Repository excpetions
	 */
	protected final Resource moveFolder(
	                                Resource destinationParent,
	                                String destinationName, Vector lockTokens,
	                                Map nestedLocks, Vector errorStatus)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: moveFolder " + getPath() + " " +
								    destinationParent + destinationName);
		Resource movedFolder = null;

		// Inside a recursive move a locked member adds a LOCKED status instead of throwing, so its
		// siblings are still moved.
		if (isLocked() && !checkLockToken(lockTokens)) {
			errorStatus.add(new ResourceStatus(getPath(), Status.LOCKED));
			return null;
		}

		boolean resolvedNestedLocksExist = false;
		boolean unresolvedNestedLocksExist = false;
		boolean nullResourcesExist = false;
		if (nestedLocks != null) {
			Iterator locksFound = nestedLocks.keySet().iterator();		
			while (locksFound.hasNext()) {
				String resourceName = (String)locksFound.next();
				// The map is computed once for the top-level folder and passed down unchanged
				// through the recursion, so each level filters by its own path. Folder paths end
				// in '/', so "/a/" does not match entries under "/ab/".
				if (resourceName.startsWith(getPath())) {
					final String nestedLockToken = ((String[])nestedLocks.get(resourceName))[0];
					if (lockTokens != null &&
						lockTokens.contains(nestedLockToken)) {
						resolvedNestedLocksExist = true;
					}
					else {
						unresolvedNestedLocksExist = true;
					}
					String resourceType = ((String[])nestedLocks.get(resourceName))[1];
					if (resourceType.equals(NULL_RESOURCE_TAGNAME))
						nullResourcesExist = true;
				}
			}
		}

		//check if we can move the folder physically
		if (unresolvedNestedLocksExist || nullResourcesExist) {
			// The children are moved by the loop below into the new folder node.
			movedFolder = copyPhysically(destinationParent, destinationName, 
			                             lockTokens);
			//now move all children!
			Vector folderErrorStatus = new Vector();
			Enumeration children = getChildren();
			while (children.hasMoreElements()) {
				Resource resource = null;
				try {
					resource = (Resource)children.nextElement();
				}
				catch(NoSuchElementException e) {}
				if (resource != null) {
					try {
						if (resource.isFolder()) {
							resource.moveFolder(movedFolder, resource.getName(),
							                    lockTokens, nestedLocks, 
							                    folderErrorStatus);
						}
						else {
							resource.moveFile(movedFolder, resource.getName(),
							                  lockTokens, folderErrorStatus);
						}
					}
					catch (IOException e) {
						folderErrorStatus.add(new ResourceStatus(getPath(), 
								new Status(500, "Unable to move '" + 
								resource.getPath() + "': " + e.toString())));
					}
				}
			}
			// The source folder is deleted only when no child reported an error, so a partly moved
			// folder keeps its remaining members at the old location.
			if (folderErrorStatus.isEmpty())
				deletePhysically();
			else
				errorStatus.addAll(folderErrorStatus);
		}
		else {
			// Nothing inside blocks the move, so the whole subtree is moved in one step and this
			// object is repointed. Parent and name must be updated after movePhysically so that
			// getPath reports the new location.
			movePhysically(destinationParent, destinationName);
			myParentResource = destinationParent;
			myName = destinationName;
			movedFolder = this;
			// Nested locks whose tokens the request held do not survive the move and are cleared
			// from the database.
			if (resolvedNestedLocksExist)
				removeAllNestedLocks();
		}
		
		return movedFolder;
	}


	/**
	 * Moves the content and all properties of this file entity to the given file.
	 *
	 * @param destinationParent      The destination parent
	 * @param destinationName        The destinationName
	 * @param locks                  The lock tokens of the request
	 * @param errorStatus            In case of a failure these stati must be set
	 * @return                       Target resource or null in error case
	 * @throws IOException           Repository excpetions
	 */
	protected final Resource moveFile(
	                                Resource destinationParent,
	                                String destinationName, Vector locks,
	                                Vector errorStatus)
	throws IOException {
		if (isLoggingEnabled()) log("Resource: moveFile " + getPath() + " " +
								    destinationParent + destinationName);
		if (isXDBResource()) {
			errorStatus.add(new ResourceStatus(getPath(), 
							  new Status(501, "move of XDB files not yet implemented")));
			return null;
		}
		if (isNullResource()) {
			errorStatus.add(new ResourceStatus(getPath(), Status.METHOD_NOT_ALLOWED));
			return null;
		}
		if (isLocked() && !checkLockToken(locks)) {
			errorStatus.add(new ResourceStatus(getPath(), Status.LOCKED));
			return null;
		}
		movePhysically(destinationParent, destinationName);
		// This must run before the parent is replaced. The child inherits the destination's
		// depth-2 lock, or has its own lock cleared, and in both cases it does not own the lock.
		destinationParent.transferLockToChild(this);
		myParentResource = destinationParent;
		myName = destinationName;
		return this;
	}


	abstract void lockPhysically(String lockToken, String owner, String depth)
	throws IOException;


	/**
	 * Returns a DAV:activelock tag generated from current lock
	 * parameters. This method is called by <code>getProperty</code>
	 * at the Resource level.
	 *
	 * @return     The DAV:activelock tag as a string
	 */
	 protected String getActiveLockValue() {
		String lockToken = getLockToken();
		// The stored token is wrapped in angle brackets (see lockInternal), so the first and last
		// characters are cut off for the href; "<opaquelocktoken:x>" becomes "opaquelocktoken:x".
		// This needs a non-null token of at least two characters, so it is only valid on a locked
		// resource.
		lockToken = lockToken.substring(1, lockToken.length()-1);
		return "<D:activelock xmlns:D=\"DAV:\">"+
		       "<D:locktype><D:write/></D:locktype>"+
		       "<D:lockscope><D:exclusive/></D:lockscope>"+
		       "<D:depth>"+((getLockDepth() == 0) ? "0" : "infinity")+"</D:depth>"+
		       (getLockOwner() == null ? "" : "<D:owner>"+getLockOwner()+"</D:owner>")+
		       "<D:timeout>Second-604800</D:timeout>"+
		       "<D:locktoken><D:href>"+lockToken+"</D:href></D:locktoken>"+
		       "</D:activelock>";
	}


	/**
	 * Locks this resource and optionally all nested members. The
	 * lock token and owner parameters must be parsed and stored
	 * in the database as properties
	 *
	 * @param ownerElement The owner XML-Element of the lock request
	 * @param depth        The depth
	 *
	 * @return     A new token as a property with the lock information
	 */
	private Property lockInternal(OwnerElement ownerElement, int depth, Vector locks)
	throws ResourceLockedException, LockConflictException, IOException {
		if (isLoggingEnabled()) log("Resource: lock " + getPath() + 
		                                " (depth=" + depth + ")");

		// first check nested locks for depth "infinity", they must all be resolved
		if (depth == 2) {
			// Null is passed as the token list, so every nested lock counts as a conflict for a
			// depth-infinity lock, even one whose token the request holds.
			Vector nestedLocks = checkNestedLocks(getNestedLocks(), null);
			if (!nestedLocks.isEmpty()) 
					throw new LockConflictException(getPath(), nestedLocks);
		}
		
		// now check if this resource is locked before
		if (isLocked()) {
		    // Relocking a locked resource creates no new token. With a matching token the current
		    // lock discovery is returned and the requested depth is ignored.
		    if (!checkLockToken(locks))
		        throw new ResourceLockedException(getPath());
		}
		else {
			try {
				// The generated value is prefixed with the opaquelocktoken scheme.
				String lockToken = "opaquelocktoken:" + LockTokenGenerator.nextLockToken();
				String owner = null;
				if (ownerElement != null) {
					owner = ownerElement.getOwnerText();
				}
				String depthString = "0";
				if (depth == 2) {
					depthString = "infinity";
				}
						
				// The in-memory token keeps the angle brackets while lockPhysically receives the
				// bare token. checkLockToken compares with Vector.contains, so request tokens must
				// be supplied in the bracketed form to match.
				setLockToken("<"+lockToken+">");
				setLockOwner(owner);
				setLockDepth(depth);
				setOwnsLock(true);

				if (isLoggingEnabled()) log("Resource: lockPhysically " + getPath() + 
										" (" + lockToken + ", " + owner + ", " + 
										depthString + ")");
				lockPhysically(lockToken, owner, depthString);
			}
			catch (Exception e) {
				clearLock();
				throw new IOException("Unable to lock the resource '" + getPath() + 
									  "'. Reason: " + e.toString());
			}
		}
		// The returned value is the lockdiscovery property as loaded from the resource after
		// locking.
		Property lockProperty = new Property(WebDAVPropertyNames.DAV_LOCK_DISCOVERY);
		getProperty(lockProperty);
        return lockProperty;
	}


	/**
	 * A folder member or owner transfers a lockToken to a child after a call
	 * of Resource.move().
	 *
	 * @param child      The moved child
	 */
	protected void transferLockToChild(Resource child) {
		// Only a depth-2 ("infinity") lock covers members. A depth-0 lock on the new parent leaves
		// the moved child unlocked.
		if (isLocked() && getLockDepth() == 2) {
			child.setLockToken(getLockToken());
			child.setLockOwner(getLockOwner());
			child.setLockDepth(getLockDepth());
			child.setOwnsLock(false);
		}
		else {
			child.clearLock();
		}
	}


	/**
	 * Resets the lock token, owner, depth and ownership of this resource.
	 */
	private void clearLock() {
		setLockToken(null);
		setLockOwner(null);
		setLockDepth(0);
		setOwnsLock(false);
	}


	/**
	 * Internal Logging methods
	 */
	protected boolean isLoggingEnabled() {
		// Log calls are guarded with this check so that message strings are built only at FINE
		// level.
		return myRepository.getLogger().isLoggable(Level.FINE);
	}


	protected void log(String msg) {
		myRepository.getLogger().fine(msg);
	}


	/**
	 * Internal method for copy and move requests.
	 */
	private Resource internalCopyAndMove(
                    Resource destinationParent, String destinationName,
                    int depth, boolean overwrite, 
                    Vector locks, Vector status, 
                    boolean moveResource) 
    throws IOException, NullResourceException, FolderRequiredException,
           ResourceLockedException, ParentLockedException, 
           ParentVanishedException, ResourceExistsException,
           NestedLocksException { 
        
		// The method name is used only in the log message.
		String method = "copy";
		if (moveResource) {
			method = "move";
		}

		if (isLoggingEnabled()) log("Resource: " + method + " " + getPath() + " " + 
							  destinationParent.getPath() + destinationName + 
							  " (depth=" + depth + ",overwrite=" + overwrite + ")");

		//sanity check
		if (isRoot()) 
			throw new IOException("Copying or moving the root is not allowed!");

		if (isNullResource())
			throw new NullResourceException(getPath());
		if (!destinationParent.isFolder())
			throw new FolderRequiredException(destinationParent.getPath());

		// The request must hold the destination parent's lock token. A lock on the destination
		// itself is checked later by delete.
		if (destinationParent.isLocked() &&
			!checkLockToken(destinationParent.getLockToken(), locks))
			throw new ParentLockedException(destinationParent.getPath());

		if (moveResource) {
			// A folder can be moved only as a whole tree; depth 0 or 1 is rejected.
			if (isFolder() && depth != 2)
				throw new IOException("Move folder is only allowed with depth="+
											 "infintiy");

			if (isLocked() && !checkLockToken(locks))
				throw new ResourceLockedException(getPath());

			if (getParent()!=null && getParent().isLocked() &&
				!checkLockToken(getParent().getLockToken(), locks))
				throw new ParentLockedException(getPath());
		}

		//check the destination location
		Resource destination = destinationParent.searchResource(destinationName, true);
		// A missing destination resets overwrite, so the final status is 201 Created rather than
		// 204 No Content.
		if (overwrite) {
			if (destination == null)
				overwrite = false;
			else {
				// delete locked resources (only with overwrite, see RFC)
				// or nullResources
				try {
					// mustExist is false, so a destination that vanishes meanwhile is ignored.
					// Lock failures still propagate and stop the copy or move.
					destination.delete(locks, false);
				}
				catch (ParentLockedException e) {
					throw e;
				}
				catch (ResourceNotFoundException e) {}
				catch (NestedLocksException e) {
					throw e;
				}
			}
		}
		else if (destination != null)
			throw new ResourceExistsException(destination.getPath());


		//now do the real copy
		if (moveResource) {
			if (isFolder()) {
				Map nestedLocks = getNestedLocks();
				destination = moveFolder(destinationParent, destinationName, 
						locks, nestedLocks, status);
			}
			else
				destination = moveFile(destinationParent, destinationName, 
						locks, status);
			// A success status is added only if no member reported an error, so a multi-status
			// result contains just the failures.
			if (destination != null && status.isEmpty()) {
				if (overwrite)
					status.add(new ResourceStatus(destination.getPath(), Status.NO_CONTENT));
				else
					status.add(new ResourceStatus(destination.getPath(), Status.CREATED));
			}
		}
		else {
			if (isFolder())
				destination = copyFolder(destinationParent, destinationName, 
						depth, locks, status);
			else
				destination = copyFile(destinationParent, destinationName,
						locks, status);
			if (destination != null && status.isEmpty()) {
				if (overwrite)
					status.add(new ResourceStatus(destination.getPath(), Status.NO_CONTENT));
				else
					status.add(new ResourceStatus(destination.getPath(), Status.CREATED));
			}
		}

		return destination;
	}
}
