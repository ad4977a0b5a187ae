package com.sap.sdb.webdav.storage;

import com.sap.dbtech.jdbc.exceptions.ValueOverflow;
import com.sap.sdb.tools.util.io.UTF8Data;
import com.sap.sdb.webdav.util.Property;
import com.sap.sdb.webdav.util.WebDAVPropertyNames;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.Status;

/**
 * Implementation of the <code>Resource</code> for a database. 
 * This class connects the database with our <code>Resource</code> class.
 */
public class DatabaseResource extends Resource {

	/**
	 * The GUID keys every database call this object makes and also forms the ETag, so it must
	 * never be null once the object is built.
	 */
	private DatabaseResourceGUID myGUID;
    /**
     * Stays null for resources that are not XDB documents; only XDB_FILE_TYPE creation and
     * overwriteXMLContent give it a value.
     */
    private Long myXDBDocID;
	private DatabaseHandle myDatabaseHandle;


	/**
	 * Provides a named handle for an existing resource. This constructor is used when the  
	 * resource exists but has to be looked up (e.g. when a new request is processed), meaning 
	 * that the type of the resource is not clear. If one is interested in the type, the request 
	 * 
	 *	<pre>DatabaseHandle.getProperty(DatabaseGUID, WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE);</pre>
	 * 
	 * should be done once the resource object was created.
	 * 
	 * @param repository the repository in which this resource is included.
	 * @param resourceName the name of this resource.
	 * @param resourceGUID the GUID of the resource.
	 * @param xdbDocID the XDB document ID of the resource if it is XDB specific
	 */
	DatabaseResource(DatabaseRepository repository, String resourceName, DatabaseResourceGUID resourceGUID, Long xdbDocID) {
		super(repository, resourceName);
		this.myGUID = resourceGUID;
        this.myXDBDocID = xdbDocID;
		this.myDatabaseHandle = repository.getDatabaseHandle();
        // A weak ETag built from the GUID alone; for a GUID whose string is "abc" it is "W/abc".
        // Nothing in this class changes it later, so it stays the same when the content is
        // overwritten.
        String eTag = "W/" + resourceGUID.toString();
        setETag(eTag);
	} 


	/**
	 * Creates a handle for a named resource within the given parent. This can be used for folders and files 
	 * alike.
	 * 
	 *@param parent the parent of this resource
	 *@param resourceGUID the GUID of the resource
     *@param xdbDocID the XDB document ID of the resource if it is an XDB specific resource
	 *@param resourceName the name of this resource
	 *@param resourceType type value of the resource
	 *@param contentType content type of this resource
	 *@param size size of this resource
	 */
	DatabaseResource(DatabaseResource parent, DatabaseResourceGUID resourceGUID, Long xdbDocID, String resourceName, int resourceType, String contentType, long size) {
		super(parent, resourceName, resourceType, contentType, size);
		myGUID = resourceGUID;
        myXDBDocID = xdbDocID;
		myDatabaseHandle = parent.getDatabaseHandle();
        // Same ETag rule as the other constructor: "W/" followed by the GUID string.
        String eTag = "W/" + resourceGUID.toString();
        setETag(eTag);
	}


	/**
	 * Returns the database handle to talk to the database.
	 * 
	 * @return The connection handler to the database.
	 */
	public DatabaseHandle getDatabaseHandle() {
		return myDatabaseHandle;
	}


	public DatabaseResourceGUID getGUID() {
		return myGUID;
	}
	
	public DatabaseResourceGUID getParentGUID() {
		// The cast assumes the parent is also a DatabaseResource; a parent of any other type ends
		// in a ClassCastException.
		return ((DatabaseResource) getParent()).getGUID();
	}
	
	/**
	 * Instantiates a new <code>Resource</code> physically to the underlying repository.
	 * 
	 * @param resourceType <code>FOLDER</code> or <code>FILE</code>.
	 * @param input Input stream containing the file data in case of a <code>FILE</code>.
	 * @param contentType Content type of resource
	 * @param contentLength Content size of resource
	 * @return the newly created <code>Resource</code> 
	 * @throws IOException Thrown if the internal instantiation (live property instantiation) is not possible.
	 */
	protected Resource instantiateResourcePhysically(int resourceType, InputStream input, String contentType, long contentLength) throws IOException {
		try {
			// Only files carry content. The length returned by insertContent, not the declared
			// one, is what gets recorded as the size.
			if (resourceType == FILE_TYPE) {
				// Create content
				try {
					contentLength = myDatabaseHandle.insertContent(getGUID(), input, contentLength);
				}
				finally {
					input.close();
				}
			}
			else if (resourceType != FOLDER_TYPE)
				throw new NotImplementedException(getName(), "Creating a resource other than file or folder from a null resource");

			// Update internal status with the new status
			setContentType(contentType);
			// The in-memory type, size and content type are set before setAllLiveProperties
			// because that call receives this object. For a folder the passed contentLength is
			// stored unchanged.
			setSize(contentLength);
			setType(resourceType);

			// Add new properties for the new resource
			myDatabaseHandle.setAllLiveProperties(this);
			return this;
		}
		catch(SQLException e) {
			// Database failures surface to callers only as IOException, with the SQL error text in
			// the message.
			throw new IOException("Error while instantiating resource '" + getName() + "': " + e.toString());
		}
	}


	/**
	 * Creates a new, named resource within this one. This can be used for folders and files 
	 * alike.
	 * 
	 * @param resourceType Type of resource to be created
	 * @param resourceName Name of resource to be created
	 * @param data InputStream to resource data
	 * @param contentType Content type of resource
	 * @param contentLength Content size of resource
	 * @param locksInRequest Vector with locks
	 * 
	 * @return The newly created resource
	 */
	protected Resource createResourcePhysically(int resourceType, String resourceName, InputStream data, String contentType, long contentLength, Vector locksInRequest) throws FolderRequiredException, MissingResourceNameException, ParentLockedException, ResourceNameTooLongException, ResourceExistsException, ParentVanishedException, IOException {
		// Kept separate from createResourceInternal because copyPhysically calls the internal
		// helper on another parent and needs the DatabaseResource return type.
		return createResourceInternal(resourceType, resourceName, data, contentType, contentLength, locksInRequest);
	}


	/**
	 * Creates a new, named object within this one. This can be used for folders and files 
	 * alike.
	 * Internal helper to avoid duplicated code, called by createResourcePhysically.
	 * 
	 * @param resourceType Type of resource to be created
	 * @param resourceName Name of resource to be created
	 * @param data InputStream to resource data
	 * @param contentType Content type of resource
	 * @param contentLength Content size of resource
	 * @param locksInRequest Vector with locks
	 * 
	 * @return The newly created resource
	 * 
	 * @exception FolderRequiredException Thrown if the resource in which
	 * 		this new resource should be created is a file, not a
	 * 		folder.
	 * @exception MissingResourceNameException Thrown if the name for
	 * 		the new resource is not provided.
	 * @exception ParentLockedException Thrown if the parent of this
	 * 		resource is locked.
	 * @exception ResourceNameTooLongException Thrown if the resource
	 * 		name is too long
	 * @exception ResourceExistsException Thrown if the resource to be
	 * 		created already exist.
	 */
	private DatabaseResource createResourceInternal(int resourceType, String resourceName, InputStream data, String contentType, long contentLength, Vector locksInRequest) throws FolderRequiredException, MissingResourceNameException, ParentLockedException, ResourceNameTooLongException, ResourceExistsException, ParentVanishedException, IOException {
		// All checks below run before any database write, so a rejected request leaves the
		// database untouched. A name of exactly 499 characters passes; 500 is rejected.
		DatabaseResource resource = null;

		// Check if this is a folder
		if( !isFolder() )
			throw new FolderRequiredException(getPath());

		// Check if the resource name is not null or empty
		if( resourceName == null  ||  resourceName.length()==0 )
			throw new MissingResourceNameException();

		// Check if the parent is not locked
		if (isLocked() && !checkLockToken(locksInRequest))
			throw new ParentLockedException(getPath());

		// Check if the resource name is longer than 499 characters
		if (resourceName.length() > 499)
			throw new ResourceNameTooLongException(resourceName);

		// Creates the new Resource		
		// Create node in database
        Long xdbDocID = null;
        // Only the four types handled below assign newGUID, and the constructor further down calls
        // toString on it, so resourceType must be one of them.
        DatabaseResourceGUID newGUID = null; 
		try {

			// Files create the node first and then store content under the new GUID. XDB files
			// store the XML first, because the node is inserted with the resulting document ID.
			if (resourceType == FILE_TYPE) {
				// Create node in database
				newGUID = myDatabaseHandle.insertNewNode(myGUID, resourceName);

				// Create content
				try {
					contentLength = myDatabaseHandle.insertContent(newGUID, data, contentLength);
				}
				finally {
					data.close();
				}
			}
			else if (resourceType == FOLDER_TYPE) {
				// Create node in database
				newGUID = myDatabaseHandle.insertNewNode(myGUID, resourceName);
			}
			else if (resourceType == NULL_RESOURCE_TYPE){
				// Create node in database
				newGUID = myDatabaseHandle.insertNewNode(myGUID, resourceName);
            }
            else if (resourceType == XDB_FILE_TYPE){
                // Create content
                try {
                    xdbDocID = myDatabaseHandle.insertXMLContent(data, contentLength);
                }
                finally {
                    data.close();
                }
                
                // Create node in database
                newGUID = myDatabaseHandle.insertNewNode(myGUID, resourceName, xdbDocID);
            }

		}
        catch (SQLException e) {
			// Error 200 is reported as the name already existing in this folder, 250 as a
			// duplicate CID and -7009 as the parent having vanished. Any other code becomes a
			// plain IOException.
			if(e.getErrorCode() == 200) {
				throw new ResourceExistsException(getPath() + resourceName);
			}
			else if (e.getErrorCode() == 250) {
				throw new IOException("Creation of resource '" + resourceName + "' failed due to duplicate CID = '" + String.valueOf(newGUID) + "': " + e.toString());
            }
            else if (e.getErrorCode() == -7009) {
                throw new ParentVanishedException(getPath() + resourceName);
            }
			else
				throw new IOException("Creation of resource '" + resourceName + "' failed: " + e.toString());
		}

		// Creates the resource itself
		resource = new DatabaseResource(this, newGUID, xdbDocID, resourceName, resourceType, contentType, contentLength);

		// Create live properties of the resource
		try {
			// Live properties are written only after the object exists, since they are taken from
			// the new resource.
			myDatabaseHandle.setAllLiveProperties(resource);
		}
		catch (SQLException e) {
			throw new IOException("Creation of resource '" + resourceName + "' failed (live properties could not be set): " + e.toString());
		}

		// Transfer the parent's lock to the new resource
		this.transferLockToChild(resource);

		return resource;
	}


	/**
	 * Copies an existing resource to the given destination. 
	 * Internal helper to avoid duplicated code, called by copyPhysically.
	 *
	 * @param destinationParent <code>Resource</code> representing
	 *		the parent of the destination resource after the created resource.
	 * @param destinationName <code>String</code> containing the
	 *		destination resource name.
	 * @param locksInRequest <code>Vector</code> containing the
	 *		locks (<code>ActiveLock</code>) specified in the
	 * 		request (If-Header).
	 * 
	 * @return The newly created resource 
	 * 
	 * @exception MissingResourceNameException Thrown if the name for
	 * 		the new resource is not provided.
	 * @exception ResourceNameTooLongException Thrown if the resource 
	 * 		name is too long.
	 * @exception ResourceExistsException Thrown if the target already exists.
	 */
	private DatabaseResource copyFileInternal(DatabaseResource destinationParent, String destinationName, Vector locksInRequest) throws MissingResourceNameException, ResourceNameTooLongException, ResourceExistsException, ResourceNotFoundException, IOException {
		// Check if the resource name is not null or empty
		if ((destinationName == null) || (destinationName.length() == 0))
			throw new MissingResourceNameException();

		// Check if the resource name is longer than 499 characters
		if (destinationName.length() > 499)
			throw new ResourceNameTooLongException(destinationName);

        // xdbDocID is never assigned here, so a copy is always created as FILE_TYPE without an XDB
        // document ID.
        DatabaseResource resource = null;
        Long xdbDocID = null;
		DatabaseResourceGUID newGUID;
		// Create node in database
		try {
			newGUID = myDatabaseHandle.insertNewNode(destinationParent.getGUID(), destinationName);
		}
		catch (SQLException e) {
			if (e.getErrorCode() == 200) {
				throw new ResourceExistsException(getPath());
			}
			else
				throw new IOException("Cannot copy " + getPath() + ": " + e.toString());
		}

		// Create content
        try {
			// A false result means the source has no content. The new node has already been
			// inserted at that point.
			boolean contentAvailable = myDatabaseHandle.copyContent(newGUID, this);
            if (!contentAvailable)
                throw new ResourceNotFoundException (getPath());
		}
		catch (SQLException e) {
			throw new IOException("Cannot copy " + getPath() + ": " + e.toString());
		}

		// Content type and size come from this source object's in-memory values, not from the
		// copied rows.
		resource = new DatabaseResource(destinationParent, newGUID, xdbDocID, destinationName, FILE_TYPE, this.getContentType(), this.getSize());

        // Copy live properties of the resource
		try {
			myDatabaseHandle.setAllLiveProperties(resource);
		}
		catch (SQLException e) {
			throw new IOException("Cannot copy " + getPath() + ": " + e.toString());
		}

		// Transfer the parent's lock to the new resource
		destinationParent.transferLockToChild(resource);

		return resource; 
	}


	/**
	 * Overwrites the content of a file.
	 *
	 * @param data The new file data.
	 * @param contentType ContentType of the file data
	 * @param contentLength Length of the file data
	 * @param locksInRequest A Vector with the lock tokens specified in
	 * 		the request.
	 * @throws ResourceLockedException if the resource is locked and
	 * 		is not accesible because of the lack of lock token. 
	 * @throws ResourceNotFoundException if the file was not found.
	 * @throws IOException Thrown when another problems occured during the update of the file.
	 */
	public void overwriteContent(InputStream data, String contentType, long contentLength, Vector locksInRequest) throws IOException {
		// All rejections, including the lock check, happen before the database is touched.
		if (isNullResource())
			throw new NullResourceException(getPath());

		if (isFolder())
			throw new IOException("overwriteContent() works only for file resources");
        
        if (isXDBResource())
            throw new IOException("Overwrite non XML content for XDB resources not yet allowed");

		// Checks if this file is locked and if the lock token was provided
		if (isLocked() && !checkLockToken(locksInRequest))
			throw new ResourceLockedException(getPath());

		try {
			// Update content, a negative length means the file was not found
			try {
				contentLength = myDatabaseHandle.updateContent(getGUID(), data, contentLength);
			}
			finally {
				data.close();
			}
			// updateContent returns the stored length, or a negative value when no content exists
			// for the GUID.
			if (contentLength < 0)
				throw new ResourceNotFoundException (getName());

			// Update internal attributes
			setContentType(contentType);
			setSize(contentLength);

			// Update attributes in database
			myDatabaseHandle.scheduleLivePropertyUpdate(myGUID, WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, contentType);
			// The length is written as a decimal string, so 1024 bytes becomes "1024". Scheduled
			// updates are only written by executeLivePropertyUpdates, so that call has to stay
			// last.
			myDatabaseHandle.scheduleLivePropertyUpdate(myGUID, WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(contentLength));
			myDatabaseHandle.setLastModified(this);
			myDatabaseHandle.executeLivePropertyUpdates();
		}
		catch(SQLException e) {
			throw new IOException("Update of content for file '" + getName() + "' failed: " + e.toString());
		}
	}


	/**
	 * Gets a member resource (child resource) with the given resource name. 
	 *
	 * @param resourceName The name of the member resource (child resource) to retrieve.
	 * 
	 * @param forUpdate if <code>true</code> then the resource is opened for
	 *            update.
	 * 
	 * @return The member resource with the given resource name. If the
	 * 		member resource was not found or this resource is not a folder, null is returned.
	 * 
	 * @exception IOException Used to signal physical repository
	 *		error, like failures encountered accessing the database.
	 */
	protected Resource getChild(String resourceName, boolean forUpdate) throws IOException {
		// Absence is signalled by null, never by an exception: null comes back for a non-folder, a
		// ValueOverflow or error code 600.
		try {
			if(!isFolder())
				return null;
			return myDatabaseHandle.getResource(this, resourceName, forUpdate);
		}
		catch (ValueOverflow e) {
			// not found
			return null;
		}
		catch (SQLException e) {
			// Error 600 is treated as "not found"; every other database error is raised as
			// IOException.
			if (e.getErrorCode() == 600)
				return null;
			else
				throw new IOException("Failure while searching the database for '" + getPath() + resourceName + "': " + e.toString());
		}
	}


    /**
	 * Gets the content data input stream for this resource.
	 * 
     *  @param range A range of bytes to be returned.
     *
	 * @return The content data input stream for this resource.
	 * 
	 * @exception IOException Used to signal physical repository
	 *		error, like failures encountered accessing the database.
	 */
	protected InputStream getContentPhysically(Range range) throws IOException {
        try {
            // The in-memory size is passed along with the requested range.
            return myDatabaseHandle.getContent(getGUID(), getSize(), range);
        }
        catch (SQLException e) {
            throw new IOException("Failure while retrieving the content for '" + getName() + "': " + e.toString());
        }
	}


	/**
	 * Returns the default property by its namespace and local name.
	 *
	 * @param property The property you want returned.
	 * 
	 * @return The requested <code>Property</code>. If the resource does not have this property, it is still returned
     * with its status property set to <code>Status.NOT_FOUND</code>.
	 * 
	 * @exception IOException Used to signal repository error.
	 */
	public Property getProperty(Property property) throws IOException {
		// Errors are not thrown from here. They are recorded as the status of the returned
		// property.
		try {
            String value = null;
            
            // If property starts with "internal_" return without value
            if (!property.getLocalName().startsWith("internal_")) {

                // A stored value of "collection" is returned as "<collection xmlns="DAV:"/>". An
                // empty value stays empty and is still reported as OK.
                if (property.equals(WebDAVPropertyNames.DAV_RESOURCE_TYPE)) {
                    // If property is DAV_RESOURCE_TYPE, it has to be taken from internal property
                    value = myDatabaseHandle.getProperty(myGUID, WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE);

                    if (value != null && value.length() > 0) {
                        value = "<" + value + " xmlns=\"DAV:\"/>";    
                    }
                }
                else if (property.equals(WebDAVPropertyNames.DAV_SUPPORTED_LOCK)) {
                    // DAV_SUPPORTED_LOCK is not stored in the database -> build it by hand
                    value = getSupportedLock();
                }
                else if (property.equals(WebDAVPropertyNames.DAV_LOCK_DISCOVERY)) {
                    // DAV_LOCK_DISCOVERY is only set when a resource is locked
                    if (isLocked())
                        value = getActiveLockValue();
                }
                else if (property.equals(WebDAVPropertyNames.DAV_GET_E_TAG)) {
                    // DAV_GET_E_TAG is stored in memory -> get it from here
                    value = getETag();
                }
                else if (property.equals(WebDAVPropertyNames.DAV_DISPLAY_NAME)) {
                    // value is a String
                    value = myDatabaseHandle.getProperty(myGUID, property);
                    // must be enclosed within "CDATA[...]"
                    if (value != null)
                        value = "<![CDATA[" + value + "]]>";
                }
                else {
                    // Any property with no stored value ends up as NOT_FOUND below, as does an
                    // unlocked resource's lock discovery and any property whose local name starts
                    // with "internal_".
                    value = myDatabaseHandle.getProperty(myGUID, property);
                }
            }
            
            // Modify property depending on the value
            if (value == null) {
                property.setText(null);
                property.setStatus(Status.NOT_FOUND);
            }
            else {
                property.setText(value);
                property.setStatus(Status.OK);
            }

        } catch (NameTooLongException e) {
			// A name that is too long fails only this property, with 409 Conflict.
			property.setText(null);
			property.setStatus(Status.CONFLICT);
		} catch (SQLException e) {
			property.setText(null);
			// A database failure becomes status 500 on this property only, carrying the exception
			// text.
			property.setStatus(new Status(500, e.toString()));
		}

        return property;
	}


    /**
     * Sets all properties for this resource. This composite operation 
     * either succeeds in all changes if all properties can have their values changed
     * or will not do any change at all if just one of the properties cannot be set. 
     * The status of each property is set in any case.
     *
     * @param properties A vector containing the properties to set. The element of the vector is a <code>Property</code> object. 
     *    
     * @return <code>true</code> if the operation was successfully executed, and <code>false</code>
     *         if it was rolled back.
     * 
     * @exception IOException Used to signal physical repository
	 *		error, like failures encountered accessing the database.
     */
	public boolean setPropertiesPhysically(Vector properties) throws IOException {
		boolean error = false;

		try {
			// Start transaction
			myDatabaseHandle.startSubtrans();

			// Start loop for each property
			for (int i=0; i<properties.size(); i++) {
				Property property = (Property) properties.elementAt(i);
				// Every property is attempted even after a failure, so each one gets its own
				// status before the decision to roll back. Passing false means any property with
				// the "DAV:" qualifier is rejected with 409.
				if (!setPropertyPhysically(property, false))
					error = true;
			}

			// Rollback if any property could not be set
			if (error) {
				myDatabaseHandle.rollbackSubtrans();
			}
			else {
				// The last-modified time is touched only when every property was accepted.
				myDatabaseHandle.setLastModified(this);
				myDatabaseHandle.executeLivePropertyUpdates();
				myDatabaseHandle.endSubtrans();
			}
		}
		catch(SQLException e) {
			// The subtransaction is rolled back before the database error is rethrown.
			myDatabaseHandle.rollbackSubtrans();
			throw new IOException("Failed to complete setting properties: " + e.toString());
		}
		catch(IOException e) {
			myDatabaseHandle.rollbackSubtrans();
			throw e;
		}

		// Return a valid result
		return !error;
	}


	/**
     * Returns all properties of this resource.
     *
     * @return An enumeration of all properties of this resource as a
     *    <code>Property</code> object.
     *
	 * @exception IOException Used to signal physical repository
	 *		error, like failures encountered accessing the database.
     */
	public Enumeration getAllProperties() throws IOException {
		try {
			return myDatabaseHandle.getAllProperties(this);
		}
		catch(SQLException e) {
			throw new IOException("Failure while retrieving all properties: " + e.toString());
		}
	}
    

    /**
     * Returns all resources of this resource with the given depth.
     *
     * @param depth The depth for the method
 	 *
     * @return An enumeration of all resources of this folder with the given depth 
	 *        as a <code>Resource</code> object.
     */
	public Enumeration getAllResources(int depth) throws IOException {
        return myDatabaseHandle.getAllResources(this, depth);
	}

    
    /**
     * Returns all children of this resource.
     *
     * @return An enumeration of all children of this resource as a
     *    <code>Resource</code> object.
     */
	public Enumeration getChildren() throws IOException {
		try {
			return myDatabaseHandle.getChildren(this);
		}
		catch(SQLException e) {
			throw new IOException("Failure while retrieving all children: " + e.toString());
		}
	}


    /**
	 * Returns the XDB specific document ID.
	 *
	 * @return The XDB specific document ID.
	 */
	public Long getXDBDocID() throws IOException {
		return myXDBDocID;
	}


	/**
	 * Stores an XML file in the sub-resources of this resource.
	 *
	 * @param name The name of the XML file.
	 * @param data The data (must be a valid XML stream) for the XML file.
	 *
	 * @return The newly created XML resource.
	 * 
     * @exception IOException Used to signal an underlying back end intrinsic error. 
	 */
	public Resource createXMLFile(String name, InputStream data, String contentType, long contentLength) throws IOException {
        // These checks repeat ones in createResourceInternal, but they fail with a plain
        // IOException instead of FolderRequiredException. No lock tokens are passed on.
        if (!myDatabaseHandle.isXDBEnabled())
            throw new IOException("XDB Files can only be created in XDB repositories");
        
        // Check if this is a folder
		if( !isFolder() )
			throw new IOException("Files can only be created in folders");

        // Check if the resource name is not null or empty
		if( name == null  ||  name.length()==0 )
			throw new MissingResourceNameException();
        
        return createResourcePhysically(XDB_FILE_TYPE, name, data, contentType, contentLength, null);
        
	}


    /**
	 * Overwrites the XML content of this resource.
	 *
	 * @param data The data (must be a valid XML stream) for the XML file.
	 * @param contentType The content type of the data.
	 * @param contentLength The length of the data.
	 *
	 * @exception IOException Used to signal an underlying back end intrinsic error. 
	 */
	public void overwriteXMLContent(InputStream data, String contentType, long contentLength) throws IOException {
        if (!myDatabaseHandle.isXDBEnabled())
            throw new IOException("XDB Files can only be created in XDB repositories");
        
        if (isFolder())
			throw new IOException("overwriteContent() works only for file resources");
        
        if (!isXDBResource())
            throw new IOException("Overwrite xml content for non XDB resources not yet allowed");
        
        // Order matters. The new XML is inserted, the node is pointed at the new document ID,
        // then the old XML is deleted and myXDBDocID is updated.
        try {
            // Add content and update the resource with such information
			Long newXDBDocID = myDatabaseHandle.insertXMLContent(data, contentLength);
            myDatabaseHandle.updateXDBDocID(getGUID(), newXDBDocID);
			data.close();

			// Delete old content
            myDatabaseHandle.deleteXMLContent(myXDBDocID);
            myXDBDocID = newXDBDocID;

			// Update internal attributes
			setContentType(contentType);
			// XML content has no tracked byte size here: the size is recorded as 0, and the
			// content length property below is written as "0".
			setSize(0);

			// Update attributes in database
			myDatabaseHandle.scheduleLivePropertyUpdate(myGUID, WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, getContentType());
			myDatabaseHandle.scheduleLivePropertyUpdate(myGUID, WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(getSize()));
			myDatabaseHandle.setLastModified(this);
			myDatabaseHandle.executeLivePropertyUpdates();
		}
		catch(SQLException e) {
			throw new IOException("Update of content for file '" + getName() + "' failed: " + e.toString());
		}
	}
    
    
    /**
     * Retrieve XML content.
     *
     * @return The XML content
     */
    public InputStream getXMLContent() throws IOException {
        if (isFolder())
             throw new IOException("A folder has no XML content");
         
         try {
             // Both the GUID and the document ID are passed; the document ID is null for non-XDB
             // resources.
             return myDatabaseHandle.getXMLContent(getGUID(), myXDBDocID);
         }
         catch (SQLException e) {
             throw new IOException("Failure while retrieving the XML content for '" + getName() + "': " + e.toString());
         }
    }

    
    /**
     * Performs an XQuery on this resource.
     *
     * @param xQuery The XQuery to be performed
     *
     * @return The XML data
     * 
     * @exception IOException Used to signal a fatal error
     */
    public UTF8Data xQuery(InputStream xQuery) throws IOException {
        if (isFolder())
             throw new IOException("XQuery on folders not yet implemented");
        
         try {
            // Only XDB resources are queried in the database; all others fall through to the base
            // class.
            if (isXDBResource()) {
                return myDatabaseHandle.xQuery(myXDBDocID, xQuery);
            }
        }
        catch (SQLException e) {
            throw new IOException("Failure while doing an XQuery for '" + getName() + "': " + e.toString());
        }

        // If not XDB, do (usually not really useful) base class behavior
        return super.xQuery(xQuery);
    }

    
	/**
     * Performs an XUpdate on this resource.
	 *
     * @param xUpdate XUpdate instructions
     *
     * @exception IOException Used to signal an error
	 */
	public void xUpdate(InputStream xUpdate) throws IOException {
        if (isFolder())
             throw new IOException("XUpdate on folders not allowed");
        
        try {
            if (isXDBResource()) {
                myDatabaseHandle.xUpdate(myXDBDocID, xUpdate);
            }
        }
        catch (SQLException e) {
            throw new IOException("Failure while doing an XUpdate for '" + getName() + "': " + e.toString());
        }

        // Base class behavior is executed in any case
        super.xUpdate(xUpdate);
	}

    
	/**
     * Internal helper for setting properties. Called by <code>setPropertiesPhysically()</code>.
     *
     * @param property A Property to set. These property is a <code>Property</code> object.
     * @param allowSetLiveProperties Set to true if the live properties should be set, false otherwise.
	 * 
     * @return <code>true</code> If property could be set, <code>false</code> otherwise.
	 *
	 * @exception IOException Used to signal physical repository
	 *		error, like failures encountered accessing the database.
     */
	private boolean setPropertyPhysically(Property property, boolean allowSetLiveProperties) throws IOException {
		// Check if the property to be set is a live property
		if (!allowSetLiveProperties && property.getQualifier().equals("DAV:")) {
			// Rejected properties are not written, and their 409 status makes this method return
			// false.
			property.setStatus(new Status(409, "Live properties must not be set"));
		} else {
			try {
				myDatabaseHandle.setProperty(myGUID, property);
				property.setStatus(Status.OK);
			} catch (NameTooLongException e) {
				property.setStatus(new Status(409, e.toString()));
			} catch (SQLException e) {
				// -7009 is mapped to InvalidResourceException. Other database errors abort the
				// whole batch as IOException instead of setting a status.
				if (e.getErrorCode() == -7009) 
					throw new InvalidResourceException(getPath());
				else
					throw new IOException("Setting of the property '" + property.toString() + "' failed: " + e.toString());
			}
		}

		// Return a valid result depending on the status
		return (property.getStatus().getCode() == 200);
	}


	/**
     * Deletes this resource from the underlying repository.
     * This method is called by the deleteThis method of the abstract
     * resource class and doesn't have to deal with locks.<br>
     * Depending on the delete option of the database handle, the resource
     * is either deleted immediately (folders are moved to the trash) or
     * moved to the trash for a delayed deletion.
     *
     * @return <code>true</code> If resource was removed, <code>false</code> otherwise.
     * @throws IOException If the resource cannot be removed.
     */
	protected boolean deletePhysically() throws IOException {
		// Delete option 0 deletes immediately, except that folders are still moved to the trash
		// and marked for collection. Option 1 moves everything to the trash. Any other value
		// deletes nothing and returns false.
		if (myDatabaseHandle.getDeleteOption() == 0) {
			try {
				boolean deleted = false;
				if (isFolder()) {
					deleted = myDatabaseHandle.moveNodeToTrash(getGUID(), isRoot());
					if (deleted)
						myDatabaseHandle.setCollectionToBeDeleted();
				}
				else {
					// Content and properties are removed only if the node deletion reported
					// success. A resource that is neither a file nor an XDB resource has no
					// content to remove.
					deleted = myDatabaseHandle.deleteNode(getGUID());
					if (deleted) {
						if (isFile())
							myDatabaseHandle.deleteContent(getGUID());
						else if (isXDBResource())
                            myDatabaseHandle.deleteXMLContent(myXDBDocID);
                        // Any other resource does not need such specific deletion

                        myDatabaseHandle.deleteProperties(getGUID());
					}
				}
				return deleted;
			}
			catch(SQLException e) {
				throw new IOException("Error while deleting '" + getPath() + "' immediately: " + e.toString());
			}
		}
		
		if (myDatabaseHandle.getDeleteOption() == 1) {
			try {
				return myDatabaseHandle.moveNodeToTrash(getGUID(), isRoot());
			}
			catch(SQLException e) {
				throw new IOException("Error while deleting '" + getPath() + "' delayed: " + e.toString());
			}
		}
		
		return false;
	}


	/**
	 * Copies an existing resource to the given destination. 
     * This method is called by the phyiscal copy method on the abstract
     * resource class and doesn't have to deal with locks. 
	 *
	 * @param destinationParent <code>Resource</code> representing
	 *		the parent of the destination resource after the created resource.
	 * @param destinationName <code>String</code> containing the
	 *		destination resource name.
	 * @param locksInRequest <code>Vector</code> containing the
	 *		locks (<code>ActiveLock</code>) specified in the
	 * 		request (If-Header).
	 *
     * @return The copied Resource.
     *
	 * @exception MissingResourceNameException Thrown if the name for
	 * 		the new resource is not provided.
	 * @exception ResourceNameTooLongException Thrown if the resource 
	 * 		name is too long.
	 * @exception ResourceExistsException Thrown if the target already exists.
	 */
	protected Resource copyPhysically(Resource destinationParent, String destinationName, Vector locksInRequest) throws MissingResourceNameException, ResourceNameTooLongException, ResourceExistsException, ResourceNotFoundException, IOException {
		// destinationParent must be a DatabaseResource, or this cast fails.
		DatabaseResource parent = (DatabaseResource) destinationParent;
		DatabaseResource destination;

		// Create the content (file) or just the node (folder)
		if (isFolder())
			destination = parent.createResourceInternal(FOLDER_TYPE, destinationName, null, COLLECTION_CONTENTTYPE, 0, locksInRequest);
		else
			destination = copyFileInternal(parent, destinationName, locksInRequest);
	
		// Copy properties
		try {
			// Dead properties are copied only after the destination exists, because they are
			// attached to its GUID. Error 200 here is also reported as an existing resource.
			myDatabaseHandle.copyDeadProperties(this, destination);
		}
		catch (SQLException e) {
			if (e.getErrorCode() == 200)
				throw new ResourceExistsException(getPath());
			else
				throw new IOException("Cannot copy " + getPath() + ": " + e.toString());
		}

		return destination;
	}


	/**
	 * Moves an existing resource to the given destination. 
     * This method is called by the physical move method on the abstract
     * resource class and doesn't have to deal with locks.
	 *
	 * @param destinationParent <code>Resource</code> representing
	 *		the parent of the destination resource after the created resource.
	 * @param destinationName <code>String</code> containing the
	 *		destination resource name.
	 *
	 * @exception IOException Thrown in case of a failure. 
	 */
	protected void movePhysically(Resource destinationParent, String destinationName) throws IOException {
		try {
			
			// Move node and test if the destination already exists
			try {
				// Only error 200 is translated here. Any other SQLException is rethrown to the
				// outer catch and becomes an IOException.
				myDatabaseHandle.moveNode(this, (DatabaseResource) destinationParent, destinationName);
			}
			catch(SQLException e) {
				if (e.getErrorCode() == 200) 
					throw new ResourceExistsException(destinationName);
				else
					throw e;
			}

			// Set the display name property to the new name
			myDatabaseHandle.scheduleLivePropertyUpdate(getGUID(), WebDAVPropertyNames.DAV_DISPLAY_NAME, destinationName);
			// The display name follows the new name. The update is written before any lock is
			// removed.
			myDatabaseHandle.executeLivePropertyUpdates();

			// Unlock this resource
			if (isLocked())
				myDatabaseHandle.unlockResource(getGUID());
		}
		catch (SQLException e) {
			throw new IOException("Cannot move " + getPath() + ": " + e.toString());
		}
	}


	/**
	 * Returns a Map containing all locks nested in this resource. 
	 *
	 * @return The locks that are nested in this resource.
	 *
	 * @exception IOException Thrown in case of a failure.
	 */
	protected Map getNestedLocks() throws IOException{
		try{
			return myDatabaseHandle.getAllNestedLocks(getGUID(), getPath());
		}
		catch(SQLException e){
			throw new IOException("Error while searching for locks: " + e.toString());
		}
	}


	/**
	 * Deletes all locks that are nested in this resource. 
	 *
	 * @exception IOException Thrown in case of a failure. 
	 */
	protected void removeAllNestedLocks() throws IOException{
		try{
			myDatabaseHandle.removeAllNestedLocks(getGUID());
		}
		catch(SQLException e){
			throw new IOException("Error while searching for locks: " + e.toString());
		}
	}


	/**
	 * Locks this resource. To achieve this, the internal
	 * live properties for lock token, lock owner and lock depth
     * are set by this method. 
	 *  
	 * @param lockToken The token to be put as lock token 
	 * @param owner The owner of the lock (owner header field)
	 * @param depth The depth of the lock.
	 *
	 * @exception IOException Thrown in case of failure during resource locking.
     */
	protected void lockPhysically(String lockToken, String owner, String depth) throws IOException{
		// The lock properties are only scheduled and then written together by one
		// executeLivePropertyUpdates call. A null owner schedules no owner update.
		try{
			// Lock token
			myDatabaseHandle.scheduleLivePropertyUpdate(getGUID(), WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN, lockToken);

			// Owner may not be specified, so check before executing
			if (owner != null)
				myDatabaseHandle.scheduleLivePropertyUpdate(getGUID(), WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER, owner);
	
			// Lock depth
			myDatabaseHandle.scheduleLivePropertyUpdate(getGUID(), WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH, depth);

			// Execute all pending live property updates
			myDatabaseHandle.executeLivePropertyUpdates();
		} catch (SQLException e) {
			throw new IOException("Unable to lock the resource '" + getPath() + "'. Reason: " + e.toString());
		}            
	}


	/**
     * Unlocks this resource by removing its lock properties in the database.
	 *
	 * @param depth The depth.
     */
	protected void unlockPhysically(int depth) throws IOException{
		// depth is not passed on; the unlock is keyed on this resource's GUID alone.
		try{
			// Call the database handle
			myDatabaseHandle.unlockResource(getGUID());
		}
		catch(SQLException e){
			throw new IOException("Lock properties for '" + getName() + "'could not be deleted: " + e.toString());
		}
	}

}
