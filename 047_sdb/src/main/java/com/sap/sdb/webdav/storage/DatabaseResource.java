/*
 * Backs each WebDAV resource with database rows. An instance pairs the in-memory Resource node
 * with a GUID row and, for XDB files, an XML document ID. All storage work goes through one
 * DatabaseHandle, taken from the repository or copied from the parent. Create, copy and overwrite
 * first write the node or content to the database, then update the in-memory object, then persist
 * live properties. Live properties are written either by setAllLiveProperties or by
 * scheduleLivePropertyUpdate calls followed by executeLivePropertyUpdates. SQLExceptions are
 * turned into IOException or a specific resource exception so callers deal only with I/O failures.
 */
package com.sap.sdb.webdav.storage;

import com.sap.dbtech.jdbc.exceptions.ValueOverflow;
import com.sap.sdb.tools.util.io.UTF8Data;
import com.sap.sdb.webdav.util.Property;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.eclipse.webdav.internal.kernel.Status;
import org.eclipse.webdav.internal.kernel.WebDAVPropertyNames;

public class DatabaseResource extends Resource {

    /**
     * Identifies this resource's node row; it keys content, property and lock calls on the handle,
     * is the parent key when children are inserted, and seeds the ETag.
     */
    private DatabaseResourceGUID myGUID;
    /**
     * Document ID of the XML content; it is null unless the resource was created as an XDB file,
     * and overwriteXMLContent replaces it.
     */
    private Long myXDBDocID;

    /**
     * Handle shared by the whole tree, since the child constructor copies the parent's handle
     * instead of asking the repository.
     */
    private DatabaseHandle myDatabaseHandle;


    /**
     * Used for resources attached directly to the repository, e.g. the root; a GUID whose toString
     * gives "abc" yields the ETag "W/abc".
     */
    DatabaseResource( DatabaseRepository repository, String name, DatabaseResourceGUID guid, Long xdbDocID) {
        super(repository, name);
        myGUID = guid;
        myXDBDocID = xdbDocID;
        myDatabaseHandle = repository.getDatabaseHandle();
        // the ETag is a weak tag derived from the GUID
        setETag("W/" + guid.toString());
    }

    /**
     * Builds the in-memory object only after the caller has already inserted the node row; no
     * database call happens here.
     */
    DatabaseResource( DatabaseResource parent, DatabaseResourceGUID guid, Long xdbDocID, String name, int type, String contentType, long size) {

        // call the super class constructor
        super(parent, name, type, contentType, size);

        myGUID = guid;
        myXDBDocID = xdbDocID;
        myDatabaseHandle = parent.getDatabaseHandle();
        // the ETag is a weak tag derived from the GUID
        setETag("W/" + guid.toString());
    }

    public DatabaseHandle getDatabaseHandle() {
        return(myDatabaseHandle);
    }

    public DatabaseResourceGUID getGUID() {
        return(myGUID);
    }

    /**
     * Assumes the parent is also a DatabaseResource; the cast fails with ClassCastException
     * otherwise.
     */
    public DatabaseResourceGUID getParentGUID() {
        return(((DatabaseResource)getParent()).getGUID());
    }

    /**
     * Turns an existing null resource into a file or folder in place and returns this same object.
     * A folder stores no content, so the length passed in is kept; for a file the length becomes
     * whatever insertContent reports. Any other type is rejected before any state changes.
     */
    protected Resource instantiateResourcePhysically( int type, InputStream content, String contentType, long length) throws IOException {

        try {
            if ( type == Resource.FILE_TYPE) {
                try {
                    length = myDatabaseHandle.insertContent( getGUID(), content, length);
                } finally {
                    // Runs in finally so the stream is closed even when insertContent throws.
                    content.close(); // we have to release the resources of the input stream
                }
            }
            else if ( type != Resource.FOLDER_TYPE) {
                throw( new NotImplementedException( getName(), "Creating a resource other than file or folder from a null resource"));
            }

            // store the content type, the size and the type of the resource
            setContentType( contentType);
            setSize( length);
            setType( type);

            // Runs after the setters so the persisted live properties reflect the new type, size
            // and content type.
            myDatabaseHandle.setAllLiveProperties( this);

            return( this);
        }
        catch( SQLException e) {
            throw( new IOException( "Error while instantiating resource '" + getName() + "': " + e.toString()));
        }
    }

    /**
     * Callers outside this class, such as createXMLFile, reach the shared creation path through
     * this method.
     */
    protected Resource createResourcePhysically( int type, String name,
                                                 InputStream content,
                                                 String contentType, long length,
                                                 Vector locks)
                                                 throws FolderRequiredException,
                                                        MissingResourceNameException,
                                                        ParentLockedException,
                                                        ResourceNameTooLongException,
                                                        ResourceExistsException,
                                                        ParentVanishedException,
                                                        IOException {

        DatabaseResource result = null;

        result = createResourceInternal( type, name, content, contentType, length, locks);

        return( result);
    }

    /**
     * The checks run in order: this must be a folder, the name must be non-empty, a lock on this
     * folder must be matched by a token in locks, and the name may have at most 499 characters, so
     * a 500-character name is rejected. The database node is inserted before any in-memory object
     * exists, so a database failure leaves no child in memory.
     */
    private DatabaseResource createResourceInternal( int type, String name,
                                                     InputStream content,
                                                     String contentType,
                                                     long length, Vector locks)
                                                     throws FolderRequiredException,
                                                            MissingResourceNameException,
                                                            ParentLockedException,
                                                            ResourceNameTooLongException,
                                                            ResourceExistsException,
                                                            ParentVanishedException,
                                                            IOException {
        DatabaseResource result = null;
        if ( !isFolder()) throw( new FolderRequiredException( getPath()));

        // make sure that the name is set
        if ( name == null || name.length() == 0)
            throw( new MissingResourceNameException());
        // the new resource cannot be created if its parent is locked
        if ( isLocked() && !checkLockToken( locks))
            throw( new ParentLockedException( getPath()));
        // we cannot create resources with a too long name
        if ( name.length() > 499)
            throw( new ResourceNameTooLongException( name));

        // first insert the node in the database, then the resource ...
        DatabaseResourceGUID newGUID = null;
        Long xdbDocID = null;
        try {
            // A file gets its node first and then content keyed by the new GUID. An XDB file
            // stores its XML first, because the node insert needs the returned document ID. A type
            // matching none of the branches leaves newGUID null.
            if ( type == Resource.FILE_TYPE) {
                newGUID = myDatabaseHandle.insertNewNode( myGUID, name);
                length = myDatabaseHandle.insertContent( newGUID, content, length);
                content.close(); // we have to release the resources of the input stream
            } else if ( type == Resource.FOLDER_TYPE) {
                newGUID = myDatabaseHandle.insertNewNode( myGUID, name);
            } else if ( type == Resource.NULL_RESOURCE_TYPE) {
                newGUID = myDatabaseHandle.insertNewNode( myGUID, name);
            } else if ( type == Resource.XDB_FILE_TYPE) {
                xdbDocID = myDatabaseHandle.insertXMLContent( content, length);
                content.close(); // we have to release the resources of the input stream
                newGUID = myDatabaseHandle.insertNewNode( myGUID, name, xdbDocID);
            }
        } catch( SQLException e) {
            // Maps selected vendor error codes onto specific exceptions; any other code becomes a
            // generic IOException carrying the SQL message.
            if ( e.getErrorCode() == 200) throw( new ResourceExistsException( getPath() + name));
            if ( e.getErrorCode() == 250) throw( new IOException( "Creation of resource '" + name + "' failed due to duplicate CID = '" + newGUID + "': " + e.toString()));
            if ( e.getErrorCode() == -7009) throw( new ParentVanishedException( getPath() + name));
            throw( new IOException( "Creation of resource '" + name + "' failed: " + e.toString()));
        }

        // create the resource in memory, too
        result = new DatabaseResource( this, newGUID, xdbDocID, name, type, contentType, length);

        try {
            myDatabaseHandle.setAllLiveProperties( result);
        }
        catch( SQLException e) {
            throw( new IOException( "Creation of resource '" + name + "' failed (live properties could not be set): " + e.toString()));
        }

        // transfer the parent lock into the lock register of the new resource
        transferLockToChild( result);

        return( result);
    }

    /**
     * Copies a single file's node and content under destinationParent. Unlike
     * createResourceInternal, it checks neither folder type nor locks; it only applies the same
     * name rules, including the 499-character limit.
     */
    private DatabaseResource copyFileInternal( DatabaseResource destinationParent, String destinationName, Vector locks)
                                     throws MissingResourceNameException,
                                            ResourceNameTooLongException,
                                            ResourceExistsException,
                                            ResourceNotFoundException,
                                            IOException {
        DatabaseResource result = null;
        // make sure that the name is set
        if ( destinationName == null || destinationName.length() == 0)
            throw( new MissingResourceNameException());
        // we cannot copy resources with a too long name
        if ( destinationName.length() > 499)
            throw( new ResourceNameTooLongException( destinationName));

        // first insert the node in the database
        DatabaseResourceGUID newGUID = null;
        Long xdbDocID = null;
        try {
            // The node is inserted under the destination parent's GUID, while content is later
            // read from this resource.
            newGUID = myDatabaseHandle.insertNewNode( destinationParent.getGUID(), destinationName);
        } catch( SQLException e) {
            if ( e.getErrorCode() == 200) throw( new ResourceExistsException( getPath()));
            throw( new IOException( "Cannot copy " + getPath() + ": " + e.toString()));
        }

        // now copy the content
        try {
            // A false result means the source content was not found, and it is reported as
            // ResourceNotFoundException; at that point the new node row already exists.
            boolean ok = myDatabaseHandle.copyContent( newGUID, this);
            if ( ok == false)
                throw( new ResourceNotFoundException( getPath()));
        }
        catch( SQLException e) {
            throw( new IOException( "Cannot copy " + getPath() + ": " + e.toString()));
        }

        // create the resource in memory, too
        result = new DatabaseResource( destinationParent, newGUID, xdbDocID, destinationName, FILE_TYPE, getContentType(), getSize());

        try {
            myDatabaseHandle.setAllLiveProperties( result);
        }
        catch( SQLException e) {
            throw( new IOException( "Cannot copy " + getPath() + ": " + e.toString()));
        }

        destinationParent.transferLockToChild( result);

        return( result);
    }

    /**
     * Replaces a plain file's content. Null resources, folders and XDB resources are rejected in
     * that order, and then a lock must be matched by a token in locks.
     */
    public void overwriteContent( InputStream content, String contentType, long length, Vector locks) throws IOException {

        if ( isNullResource()) throw( new NullResourceException( getPath()));
        if ( isFolder()) throw( new IOException( "overwriteContent() works only for file resources"));
        if ( isXDBResource()) throw( new IOException( "Overwrite non XML content for XDB resources not yet allowed"));
        // the resource cannot be overwritten if it is locked
        if ( isLocked() && !checkLockToken( locks))
            throw( new ResourceLockedException( getPath()));

        try {
            try {
                // updateContent returns the stored length; a negative value signals that no row
                // existed and becomes ResourceNotFoundException.
                length = myDatabaseHandle.updateContent( getGUID(), content, length);
            } finally {
                content.close(); // we have to release the resources of the input stream
            }
            if ( length < 0)
                throw( new ResourceNotFoundException( getName()));

            // we change the values in the properties
            setContentType( contentType);
            setSize( length);

            // Both updates are only queued here; setLastModified and then
            // executeLivePropertyUpdates make them take effect together.
            myDatabaseHandle.scheduleLivePropertyUpdate( myGUID, org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, contentType);
            myDatabaseHandle.scheduleLivePropertyUpdate( myGUID, org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(length));
            myDatabaseHandle.setLastModified(this);
            myDatabaseHandle.executeLivePropertyUpdates();

        } catch( SQLException e) {
            throw( new IOException( "Update of content for file '" + getName() + "' failed: " + e.toString()));
        }
    }

    /**
     * Looks up a child by name in the database; non-folders always yield null without a query.
     * nullResourceOK is passed through to the handle unchanged.
     */
    protected Resource getChild( String childName, boolean nullResourceOK) throws IOException {
        try {
            Resource result = null;
            // first check if this can be a folder, i.e. only folders can have children
            if ( isFolder() == false) return( result);
            // now try to find the child
            result = myDatabaseHandle.getResource( this, childName, nullResourceOK);

            return( result);
        }
        catch( ValueOverflow e) {
            // A ValueOverflow raised during the lookup is treated as "no such child" instead of an
            // error.
            return( null);
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while searching the database for '" + getPath() + childName + "': " + e.toString()));
        }
    }

    protected InputStream getContentPhysically(Range range) throws IOException {
        try {
            // Passes the in-memory size together with the requested range, so the handle can serve
            // the full content or a partial read.
            return( myDatabaseHandle.getContent( getGUID(), getSize(), range));
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while retrieving the content for '" + getName() + "': " + e.toString()));
        }
    }


    /**
     * Resolves one property and records the outcome in the Property itself. Names starting with
     * "internal_" skip every lookup, so their value stays null and they report NOT_FOUND. A
     * NameTooLongException gives CONFLICT, and an SQLException gives status 500 carrying the
     * message.
     */
    public String getProperty( Property property) throws IOException {
        try {
            String value=null;
            // internal properties are reported as not found
            if (property.getLocalName().startsWith("internal_") == false) {
                // handle live properties, as this things are not stored
                if (property.equals(WebDAVPropertyNames.DAV_RESOURCE_TYPE)) {
                    // The resource type is read from an internal property and wrapped as an XML
                    // element; e.g. a stored "collection" becomes <collection xmlns="DAV:"/>,
                    // while an empty stored value is returned as "" with status OK.
                    value = myDatabaseHandle.getProperty(myGUID,com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_RESOURCE_TYPE);
                    //For the resource_type property the xml string has to be returned there,
                    //in order to differ between folders and other resources.
                    if (value != null && value.length() > 0) {
                        value = "<" + value + " xmlns=\"DAV:\"/>";
                    }
                }
                // handle live properties, which are not stored
                else if (property.equals(WebDAVPropertyNames.DAV_SUPPORTED_LOCK)) {
                    // Supported locks and the ETag come from in-memory state, and lock discovery
                    // stays null, so NOT_FOUND, when the resource is not locked.
                    value = getSupportedLock();
                }
                else if (property.equals(WebDAVPropertyNames.DAV_LOCK_DISCOVERY)) {
                    if (this.isLocked()) {
                        value = getActiveLockValue();
                    }
                }
                else if (property.equals(WebDAVPropertyNames.DAV_GET_E_TAG)) {
                    value = getETag();
                }
                // handle general properties in opposite to live properties
                else {
                    value = myDatabaseHandle.getProperty( myGUID,property);
                }
            }
            // if the value is null the property does not exist
            if (value == null) {
                property.setText(null);
                property.setStatus(Status.NOT_FOUND);
            } else {
                property.setText(value);
                property.setStatus(Status.OK);
            }
            return value;
        } catch (NameTooLongException e) {
            property.setText( null);
            property.setStatus(Status.CONFLICT);
            return null;
        }
        catch( SQLException e) {
            property.setText( null);
            property.setStatus( new Status( 500, e.toString()));
            return( null);
        }
    }

    /**
     * Writes every property inside one subtransaction. The loop keeps going after a failure so
     * each Property gets its own status, but any failure rolls back the whole set. It returns true
     * only when every property succeeded. Because setPropertyPhysically is called with canBeLive
     * false, any DAV: property fails with 409 and forces the rollback.
     */
    public boolean setPropertiesPhysically( Vector properties) throws IOException {

        boolean error = false;

        try {
            // open one subtransaction for setting all the properties
            myDatabaseHandle.startSubtrans();

            for( int i=0;i<properties.size();i++) {

                Property property = (Property)properties.elementAt(i);

                boolean b = setPropertyPhysically( property, false);
                if ( b == false) error = true;
            }

            // if there was an error so the set of properties could not be
            // completely set, we force a rollback of the subtransaction (sub-
            // transaction), otherwise a commit
            if ( error) {
                myDatabaseHandle.rollbackSubtrans();
            } else {
                // store the last modified date of the resource
                myDatabaseHandle.setLastModified( this);
                // execute all the live property updates which were scheduled
                myDatabaseHandle.executeLivePropertyUpdates();
                // end subtransaction
                myDatabaseHandle.endSubtrans();
            }
        } catch( SQLException e) {
            // Both exception paths roll back before rethrowing, so a failure never leaves part of
            // the set committed; an IOException such as InvalidResourceException is rethrown
            // unchanged.
            myDatabaseHandle.rollbackSubtrans();
            throw( new IOException( "Failed to complete setting properties: " + e.toString()));
        } catch( IOException e) {
            myDatabaseHandle.rollbackSubtrans();
            throw e;
        }

        return( (error == false));
    }

    public Enumeration getAllProperties() throws IOException {
        try {
            return( myDatabaseHandle.getAllProperties( this));
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while retrieving all properties: " + e.toString()));
        }
    }

    public Enumeration getChildren() throws IOException {
        try {
            return( myDatabaseHandle.getChildren( this));
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while retrieving all children: " + e.toString()));
        }
    }

    /**
     * Unlike the neighbouring methods, it catches no SQLException; whatever the handle throws
     * propagates as is.
     */
    public Enumeration getAllResources( int depth) throws IOException {
        return( myDatabaseHandle.getAllResources( this, depth));
    }

    public Long getXDBDocID() throws IOException {
        return( myXDBDocID);
    }

    /**
     * Requires an XDB-enabled repository, a folder and a non-empty name, then creates an
     * XDB_FILE_TYPE child through the shared creation path with a null lock list.
     */
    public Resource createXMLFile( String name, InputStream content, String contentType, long length) throws IOException {

        if ( !myDatabaseHandle.isXDBEnabled()) throw( new IOException( "XDB Files can only be created in XDB repositories"));
        if ( !isFolder()) throw( new IOException( "Files can only be created in folders"));
        if ( name == null || name.length() == 0) throw( new MissingResourceNameException());

        return(createResourcePhysically( Resource.XDB_FILE_TYPE, name, content, contentType, length, null));
    }

    /**
     * Replaces an XDB resource's XML. The old document is deleted first, then the new one is
     * inserted and the node is pointed at the new ID. myXDBDocID is reassigned before
     * updateXDBDocID, so an exception after the insert leaves the field on the new ID. The
     * in-memory size is recorded as 0, and the live content length written from getSize() is
     * therefore "0".
     */
    public void overwriteXMLContent( InputStream content, String contentType, long length) throws IOException {

        if ( !myDatabaseHandle.isXDBEnabled()) throw( new IOException( "XDB Files can only be created in XDB repositories"));
        if ( isFolder()) throw( new IOException( "overwriteContent() works only for file resources"));
        if ( isXDBResource()) {
            try {
                // the old XDB doc ID has to be deleted
                myDatabaseHandle.deleteXMLContent( myXDBDocID);
                // create xdb doc ID of the new XDB resource
                myXDBDocID = myDatabaseHandle.insertXMLContent( content, length);
                // update the xdb doc ID of the xdb resource
                myDatabaseHandle.updateXDBDocID( getGUID(), myXDBDocID);
                content.close(); // we have to release the resources of the input stream

                // we change the values in the properties
                setContentType( contentType);
                setSize(0);

                myDatabaseHandle.scheduleLivePropertyUpdate( myGUID, org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_GET_CONTENT_TYPE, getContentType());
                myDatabaseHandle.scheduleLivePropertyUpdate( myGUID, org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_GET_CONTENT_LENGTH, Long.toString(getSize()));
                myDatabaseHandle.setLastModified(this);
                myDatabaseHandle.executeLivePropertyUpdates();

            } catch( SQLException e) {
                throw( new IOException( "Update of content for file '" + getName() + "' failed: " + e.toString()));
            }
        } else {
            throw( new IOException( "Overwrite xml content for non XDB resources not yet allowed"));
        }
    }

    /**
     * Both the GUID and the document ID are passed, so the handle can pick the source; for non-XDB
     * resources the ID is null.
     */
    public InputStream getXMLContent() throws IOException {

        if ( isFolder()) throw( new IOException( "A folder has no XML content"));

        try {
            return( myDatabaseHandle.getXMLContent( getGUID(), myXDBDocID));
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while retrieving the XML content for '" + getName() + "': " + e.toString()));
        }
    }

    /**
     * XDB resources are queried in the database; any other non-folder falls through to the
     * superclass implementation.
     */
    public UTF8Data xQuery( InputStream query) throws IOException {

        if ( isFolder()) throw( new IOException( "XQuery on folders not yet implemented"));

        try {
            if ( isXDBResource()) {
                return( myDatabaseHandle.xQuery( myXDBDocID, query));
            }
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while doing an XQuery for '" + getName() + "': " + e.toString()));
        }

        // non XDB resources are handled by the super class
        return( super.xQuery( query));
    }

    /**
     * XDB resources are updated in the database first; after that, super.xUpdate runs for every
     * non-folder resource, XDB or not.
     */
    public void xUpdate( InputStream update) throws IOException {

        if ( isFolder()) throw( new IOException( "XUpdate on folders not allowed"));

        try {
            if ( isXDBResource()) {
                myDatabaseHandle.xUpdate( myXDBDocID, update);
            }
        }
        catch( SQLException e) {
            throw( new IOException( "Failure while doing an XUpdate for '" + getName() + "': " + e.toString()));
        }

        super.xUpdate( update);
    }

//-------------------------------------------------------------------

    private boolean setPropertyPhysically( Property property, boolean canBeLive) throws IOException {

        // check if the property to be set is a live property
        // in this case we cannot set the property (status 409)
        // parameter canBeLive can be true to allow setting live
        // properties; this is the case when internally (within server) live properties
        // are to be set
        if ( !canBeLive && property.getQualifier().equals("DAV:")) {
            // A property whose qualifier is "DAV:" is rejected with 409 and never written unless
            // canBeLive is true.
            property.setStatus( new Status( 409, "Live properties must not be set"));
        } else {
            try {
                myDatabaseHandle.setProperty( myGUID, property);
                property.setStatus( Status.OK);
            } catch( NameTooLongException e) {
                property.setStatus( new Status( 409, e.toString()));
            } catch( SQLException e) {
                // Vendor code -7009 is reported as InvalidResourceException; any other SQL failure
                // aborts with an IOException instead of a per-property status.
                if( e.getErrorCode() == -7009) throw( new InvalidResourceException( getPath()));
                throw( new IOException("Setting of the property '" + property.toString() + "' failed: " + e.toString()));
            }
        }

        // True only when the status ended at code 200, which is how setPropertiesPhysically
        // decides whether to roll back.
        return( property.getStatus().getCode() == 200);
    }

    /**
     * The handle's delete option picks the strategy: 0 deletes now, 1 moves the node to trash, and
     * any other value deletes nothing and returns false.
     */
    protected boolean deletePhysically() throws IOException {
        if ( myDatabaseHandle.getDeleteOption() == 0) {
            try {
                boolean b = false;
                if ( isFolder()) {

                    // move the folder below the trash node
                    b = myDatabaseHandle.moveNodeToTrash( getGUID(), isRoot());

                    if ( b) {
                        // notify cleaner to really delete the collection
                        myDatabaseHandle.setCollectionToBeDeleted();
                    }
                } else {
                    // The node is deleted first, and content and properties are removed only if
                    // that succeeded. A null resource is neither file nor XDB, so only its
                    // properties go.
                    b = myDatabaseHandle.deleteNode( getGUID());
                    if ( b) {
                        if ( isFile()) {
                            myDatabaseHandle.deleteContent( getGUID());
                        } else if (isXDBResource()) {
                            myDatabaseHandle.deleteXMLContent( myXDBDocID);
                        }

                        myDatabaseHandle.deleteProperties( getGUID());
                    }
                }
                return( b);
            } catch( SQLException e) {
                throw( new IOException( "Error while deleting '" + getPath() + "' immediately: " + e.toString()));
            }
        } else if ( myDatabaseHandle.getDeleteOption() == 1) {
            try {
                // Delayed deletion treats folders and files alike: each node is moved to trash
                // with no content cleanup here.
                return( myDatabaseHandle.moveNodeToTrash( getGUID(), isRoot()));
            } catch( SQLException e) {
                throw( new IOException( "Error while deleting '" + getPath() + "' delayed: " + e.toString()));
            }
        } else {
            return(false);
        }
    }

    /**
     * A folder is copied as a new empty folder created by the destination parent, so no children
     * are copied here. A file goes through copyFileInternal. Dead properties are copied afterwards
     * for both.
     */
    protected Resource copyPhysically( Resource destinationParent, String destinationName, Vector locks) throws IOException {

        DatabaseResource parent = (DatabaseResource)destinationParent;
        DatabaseResource destination;

        // copy the content
        if ( isFolder()) {
            destination = parent.createResourceInternal( Resource.FOLDER_TYPE, destinationName, null, Resource.COLLECTION_CONTENTTYPE, 0, locks);
        } else {
            destination = copyFileInternal( parent, destinationName, locks);
        }

        // copy (dead) properties.
        // The live properties for the new resources are set in createResourceInternal()
        // and copyFileInternal(), respectively.
        try {
            myDatabaseHandle.copyDeadProperties( this, destination);
        } catch( SQLException e) {
            // Code 200 from the property copy is reported as ResourceExistsException for the
            // source path.
            if ( e.getErrorCode() == 200) throw( new ResourceExistsException( getPath()));
            throw( new IOException( "Cannot copy " + getPath() + ": " + e.toString()));
        }

        return( destination);
    }

    protected void movePhysically( Resource destinationParent, String destinationName) throws IOException {
        try {
            // After the node moves, its display name is set to the new name and its lock rows are
            // removed, so a moved resource does not keep its lock.
            myDatabaseHandle.moveNode( this, (DatabaseResource)destinationParent, destinationName);
            myDatabaseHandle.scheduleLivePropertyUpdate( getGUID(), org.eclipse.webdav.internal.kernel.WebDAVPropertyNames.DAV_DISPLAY_NAME, destinationName);
            myDatabaseHandle.executeLivePropertyUpdates();
            myDatabaseHandle.unlockResource( getGUID());
        }
        catch( SQLException e) {
            throw( new IOException( "Cannot move to " + getPath() + ": " + e.toString()));
        }
    }

    protected Map getNestedLocks() throws IOException {
        try {
            // The path is passed along with the GUID, presumably so the returned map can relate
            // locks to paths.
            Map map = myDatabaseHandle.getAllNestedLocks(getGUID(),getPath());
            return map;
        }
        catch( SQLException e) {
            throw( new IOException( "Error while searching for locks: " + e.toString()));
        }
    }

    protected void removeAllNestedLocks() throws IOException {
        try {
            myDatabaseHandle.removeAllNestedLocks(getGUID());
        }
        catch( SQLException e) {
            throw( new IOException( "Error while searching for locks: " + e.toString()));
        }
    }

    protected void lockPhysically( String lockToken, String owner, String depth) throws IOException {
        try {
            // first set the lock token, then maybe the lock owner and then the lock depth
            myDatabaseHandle.scheduleLivePropertyUpdate( getGUID(), com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKTOKEN, lockToken);
            if ( owner != null) {
                myDatabaseHandle.scheduleLivePropertyUpdate( getGUID(), com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKOWNER, owner);
            }
            myDatabaseHandle.scheduleLivePropertyUpdate( getGUID(), com.sap.sdb.webdav.util.WebDAVPropertyNames.DAV_INTERNAL_LOCKDEPTH, depth);
            myDatabaseHandle.executeLivePropertyUpdates();
        }
        catch( SQLException e) {
            throw( new IOException( "Unable to lock the resource '" + getPath() + "'. Reason: " + e.toString()));
        }
    }

    /**
     * Depth is not passed on; unlockResource clears the lock for this GUID only.
     */
    protected void unlockPhysically(int depth) throws IOException {
        try {
            myDatabaseHandle.unlockResource( getGUID());
        }
        catch( SQLException e) {
            throw( new IOException( "Lock properties for '" + getName() + "'could not be deleted: " + e.toString()));
        }
    }

  }
