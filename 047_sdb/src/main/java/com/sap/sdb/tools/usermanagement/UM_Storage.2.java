package com.sap.sdb.tools.usermanagement;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Each non-private method follows the same pattern. It takes a UM connection, does its work,
 * commits on success, converts any exception through ExceptionHandler, and returns the connection
 * in finally. Private overloads taking a Connection never commit.
 */
class UM_Storage {

    /**
     * The connected user. Methods that create objects or check ACEs read its m_Id, so it must be
     * set before they are called.
     */
    private UM_User         m_User          = null;
    /**
     * Used as the value of the default server and database objects built in getDefaultRepository.
     */
    private String          m_UMNode        = null;
    /**
     * Database name given to the default UM_Database when the default repository is first created.
     */
    private String          m_UMDatabase    = null;

    /**
     * Get the default repository (will be created if not already existing)
     *
     * @param con Sql connection.
     * @return The default repository.
     * @exception UM_Exception
     */
    private UM_Repository getDefaultRepository(Connection con) throws UM_Exception {
        UM_Log.getLogger().trace();
        ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY"), null);
        UM_Repository repository = (UM_Repository)getNextChild(rs);
        // Only the first UM_REPOSITORY child of NULL_GUID is looked at. When it is missing, the
        // whole default tree is built in order: repository, server, database, then own and shared
        // locations. Each step needs the id returned by the one before it. This method never
        // commits, so the caller's commit makes the tree visible all at once.
        if (repository == null) {
            // not yet created
            // create one
            UM_GUID repositoryId = null;
            repositoryId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY"), new UM_Value("UM Default Repository"));
            repository = new UM_Repository(this, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, repositoryId, new UM_Value("UM Default Repository"), UM_RepositoryType.REPOSITORY());
            UM_GUID serverId = null;
            serverId = addChild(con, UM_GUID.NULL_GUID, repository.m_Id, UM_Usermanagement.getObjectTypeId("UM_SERVER"), new UM_Value("UM Server"));
            UM_Server server = new UM_Server(this, UM_GUID.NULL_GUID, repository.m_Id, serverId, new UM_Value(m_UMNode));
            UM_GUID databaseId = null;
            databaseId = addChild(con, UM_GUID.NULL_GUID, serverId, UM_Usermanagement.getObjectTypeId("UM_DATABASE"), new UM_Value("UM Database"));
            UM_Database database = new UM_Database(this, UM_GUID.NULL_GUID, serverId, databaseId, new UM_Value(m_UMNode), new UM_Value(m_UMDatabase));
            // These helpers use the caller's connection and stamp m_User.m_Id as owner, so a user
            // must be set before the default repository is built. The repository, server and
            // database above are stored with NULL_GUID as owner instead.
            addRepositoryLocationOwn(con, repository, new UM_Value("Default Repository Location Own"), server, database, new UM_Value("SYSREPOSITORYOWN"));
            addRepositoryLocationShared(con, repository, new UM_Value("Default Repository Location Shared"), server, database, new UM_Value("SYSREPOSITORYSHARED"));
        }
        return repository;
    }
    //---------------------------------------------------------------------
    // Sharing Objects
    //---------------------------------------------------------------------
    /**
     * Share an object with a user using read permissions.
     *
     * @param object The owned object.
     * @param user The User.
     * @exception UM_Exception
     */
    public void shareWithUser(UM_Object object, UM_User user) throws UM_Exception {
        UM_Log.getLogger().trace();
        // Only the id ACE_ID_READ is used downstream. The storage, name and description arguments
        // stay null because grantPermission reads ace.m_Id alone.
        UM_ACE shareACE = new UM_ACE(null, UM_ACE.ACE_ID_READ, null, null);
        // With inheritance, the read grant is passed with WITH_INHERITANCE rather than limited to
        // the object itself.
        grantPermission(object, user, shareACE, UM_ACE.WITH_INHERITANCE);
    }
    /**
     * Get all shared objects for a given principal and objectType with given object name filter
     *
     * @param principal The principal.
     * @param objects The list of objects.
     * @param typeId The object type id.
     * @param filter The object name filter.
     * @exception UM_Exception
     */
    public void mountObjects(UM_Object principal, UM_Objects objects, UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The list is cleared before the query. If reading fails partway, it may hold only
            // some of the shared objects when the exception propagates.
            objects.clearList();
            ResultSet rs = getFirstSharedChild(con, principal.m_Id, typeId, filter);
            UM_Object newObject = getNextChild(rs);
            while(newObject != null) {
                objects.addToList(newObject);
                newObject = getNextChild(rs);
            }
            // Commit is done even for read-only work, so the pooled connection is handed back with
            // no open transaction.
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    //---------------------------------------------------------------------
    // User Object related stuff
    //---------------------------------------------------------------------
    /**
     * Grant a permission ace to a grantee object
     *
     * @param object The object.
     * @param user The user grantee object.
     * @param ace The ace to grant.
     * @param inheritance The inheritance type (WITH_INHERITANCE, WITHOUT_INHERITANCE).
     * @exception UM_Exception
     */
    void grantPermission(UM_Object object, UM_User user, UM_ACE ace, int inheritance) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The grant is keyed by the object's parent, id, type and value together with the
            // grantee's id. Only ace.m_Id is taken from the ACE.
            grantPermission(con, object.m_ParentId, object.m_Id, object.m_TypeId, object.m_Value, user.m_Id, ace.m_Id, inheritance);
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Check whether the active user has a specific ace at the given object
     *
     * @param object The object.
     * @param ace The ace.
     * @return true if user has this ace at the given object, false otherwise.
     * @exception UM_Exception
     */
    boolean hasACE(UM_Object object, UM_ACE ace) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            // The check comes first because m_User.m_Id is read below. Error 18 is raised before
            // any connection is taken, so putConnectionUM receives null. The catch block also
            // passes this UM_Exception through ExceptionHandler.
            if ( ! isUserConnected() ) {
                throw new UM_Exception(18);
            }
            con = getConnectionUM();
            // The check is made against the object's owner and the currently connected user, not
            // an arbitrary principal.
            boolean rc = hasACE(con, object.m_OwnerId, m_User.m_Id, object.m_Id, object.m_TypeId, ace.m_Id);
            con.commit();
            return rc;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Delete the aces matching the given filter
     *
     * @param filter The ace name filter.
     * @return The number of deleted aces.
     * @exception UM_Exception
     */
    int deleteACEs(UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // Returns the count reported by the connection-level delete. Zero means nothing
            // matched the filter.
            int rc = deleteACEs(con, filter);
            con.commit();
            return rc;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Retrieve all aces with filter %
     *
     * @return The ACEs.
     * @exception UM_Exception
     */
    UM_ACEs getACEs() throws UM_Exception {
        UM_Log.getLogger().trace();
        // The filter "%" is meant to match every ACE name, so this returns all ACEs.
        return getACEs(new UM_ValueFilter("%"));
    }
    /**
     * Retrieve the aces matching the given filter
     *
     * @param filter The ace name filter.
     * @return The ACEs.
     * @exception UM_Exception
     */
    UM_ACEs getACEs(UM_ValueFilter filter) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_ACEs aceList = new UM_ACEs(this, filter);
            ResultSet rs = getACEs(con, filter);
            UM_ACE newACE = null;
            UM_GUID aceId = null;
            while(rs.next()) {
                // Column 1 holds the ACE id bytes, column 2 the name and column 3 the description,
                // matching the UM_ACE constructor order.
                aceId = new UM_GUID(rs.getBytes(1));
                newACE = new UM_ACE(this, aceId,new UM_Value(rs.getString(2)),new UM_Value(rs.getString(3)));
                aceList.addToList(newACE);
            }
            con.commit();
            return aceList;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Create a new ace by given name and description
     *
     * @param name The name.
     * @param description The description.
     * @return The new ace.
     * @exception UM_Exception
     */
    UM_ACE addACE(UM_Value name, UM_Value description) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_GUID newId = addACE(con, name, description);
            // The ACE object is built before commit. If commit fails, ExceptionHandler converts
            // the error and no object is returned.
            UM_ACE ace = new UM_ACE(this, newId, name, description);
            con.commit();
            return ace;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Refresh the list of aces.
     *
     * @param aceList The list of aces.
     * @exception UM_Exception
     */
    void refreshACEs(UM_ACEs aceList) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The filter stored in the list is reused, so a refresh returns the same selection the
            // list was built with.
            aceList.clearList();
            ResultSet rs = getACEs(con, aceList.getFilter());
            UM_ACE newACE = null;
            UM_GUID aceId = null;
            while(rs.next()) {
                aceId = new UM_GUID(rs.getBytes(1));
                newACE = new UM_ACE(this, aceId,new UM_Value(rs.getString(2)),new UM_Value(rs.getString(3)));
                aceList.addToList(newACE);
            }
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Grant an object type ace to a grantee object type
     *
     * @param objectType The owning object type .
     * @param ace The objectType ace
     * @exception UM_Exception
     */
    void addObjectTypeACE(UM_ObjectType objectType, UM_ACE ace) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            addObjectTypeACE(con, objectType.m_Id, ace.m_Id);
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Deny an object type ace to a grantee object type
     *
     * @param objectType The owning object type .
     * @param ace The objectType ace
     * @exception UM_Exception
     */
    void deleteObjectTypeACE(UM_ObjectType objectType, UM_ACE ace) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            deleteObjectTypeACE(con, objectType.m_Id, ace.m_Id);
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Refresh the list of user object type acls.
     *
     * @param aclList The list of user object type acls.
     * @exception UM_Exception
     */
    void refreshACLs(UM_ACLs aclList) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            aclList.clearList();
            UM_ACL acl = new UM_ACL(this, new UM_GUID(), new UM_Value(""), new UM_Value(""), 0);
            aclList.addToList(acl);
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    //---------------------------------------------------------------------
    // User or Repository related stuff
    //---------------------------------------------------------------------
    /**
     * Set the repository own location for a parent.
     *
     * @param parent The parent.
     * @param repositoryLocation Repository location own.
     * @param name The name of this repository location.
     * @exception UM_Exception
     */
    void setRepositoryLocationOwn(UM_Object parent, UM_RepositoryLocationDB repositoryLocation, UM_Value name) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // Old own-location links are deleted before the new one is added. Both happen in one
            // transaction, so the parent never ends with two own locations. A null
            // repositoryLocation leaves none.
            deleteLinks(con, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), null, null);
            if ( repositoryLocation != null ) {
                addChildLink(con, m_User.m_Id, parent.getId(), repositoryLocation.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), name);
            }
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Set the repository shared location for a parent.
     *
     * @param parent The parent.
     * @param repositoryLocation Repository location shared.
     * @param name The name of this repository location.
     * @exception UM_Exception
     */
    void setRepositoryLocationShared(UM_Object parent, UM_RepositoryLocation repositoryLocation, UM_Value name) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // Both the DB and the HTTP shared links are removed first, so a parent keeps at most
            // one shared location of either kind. Passing null just clears it.
            deleteLinks(con, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), null, null);
            deleteLinks(con, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), null, null);
            if ( repositoryLocation != null ) {
                // Any location that is not a UM_RepositoryLocationDB is linked under the
                // HTTP-shared type.
                if ( repositoryLocation instanceof UM_RepositoryLocationDB ) {
                    addChildLink(con, m_User.m_Id, parent.getId(), repositoryLocation.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), name);
                } else {
                    addChildLink(con, m_User.m_Id, parent.getId(), repositoryLocation.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), name);
                }
            }
            con.commit();
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Return the repository location own for a given repository.
     *
     * @param myRepository User repository.
     * @return The repository location own.
     * @exception UM_Exception
     */
    UM_RepositoryLocationDB getRepositoryLocationOwn(UM_RepositoryMy myRepository) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            ResultSet rs = getFirstChild(con, myRepository.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), null);
            // get own repository
            UM_RepositoryLocationDB newRepositoryLocation = (UM_RepositoryLocationDB)getNextChild(rs);
            // get default if none exists
            do {
                // The do/while(true) runs at most once; break is used only to leave the block
                // early. If no own location exists, a default is written on this same connection
                // and then read back. If that still yields nothing, the error is logged and null
                // is returned rather than thrown.
                if ( newRepositoryLocation == null || ! (newRepositoryLocation instanceof UM_RepositoryLocationDB)  ) {
                    setDefaultRepositoryLocationOwn(con, myRepository);
                    rs = getFirstChild(con, myRepository.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), null);
                    newRepositoryLocation = (UM_RepositoryLocationDB)getNextChild(rs);
                    if ( newRepositoryLocation == null || ! (newRepositoryLocation instanceof UM_RepositoryLocationDB)  ) {
                        UM_Log.getLogger().error("Can not get/set default own repository");
                        break;
                    }
                }
                break;
            } while(true);
            con.commit();
            return newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Return the repository location shared for a given repository.
     *
     * @param myRepository User repository.
     * @return The repository location shared.
     * @exception UM_Exception
     */
    UM_RepositoryLocation getRepositoryLocationShared(UM_RepositoryMy myRepository) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            ResultSet rs = getFirstChild(con, myRepository.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), null);
            // get shared repository
            UM_RepositoryLocation newRepositoryLocation = (UM_RepositoryLocation)getNextChild(rs);
            // get default if none exists
            do {
                // Lookup order is DB-shared first, then HTTP-shared, and only then a default is
                // created. The default is always re-read as a DB location, so an HTTP default
                // would not be found here.
                if ( newRepositoryLocation == null  ) {
                    rs = getFirstChild(con, myRepository.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), null);
                    // get shared repository
                    newRepositoryLocation = (UM_RepositoryLocation)getNextChild(rs);
                    // When neither kind exists, setDefaultRepositoryLocationShared runs on this
                    // connection and the result is read back before commit. If it still yields
                    // nothing, null is returned after logging.
                    if ( newRepositoryLocation == null ) {
                        setDefaultRepositoryLocationShared(con, myRepository);
                        rs = getFirstChild(con, myRepository.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), null);
                        newRepositoryLocation = (UM_RepositoryLocationDB)getNextChild(rs);
                        if ( newRepositoryLocation == null || ! (newRepositoryLocation instanceof UM_RepositoryLocationDB)  ) {
                            UM_Log.getLogger().error("Can not get/set default shared repository");
                            break;
                        }
                    }
                }
                break;
            } while(true);
            con.commit();
            return newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Create a db repository location for this parent.
     *
     * @param parent The parent.
     * @param name The name of the repository location.
     * @param server The server.
     * @param database The database.
     * @param schema The schema below the database.
     * @return The repository location.
     * @exception UM_Exception
     */
    UM_RepositoryLocationDB addRepositoryLocationDB(UM_Object parent, UM_Value name, UM_Server server, UM_Database database, UM_Value schema) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The location node is created first because the server and database links and the
            // schema child all hang off its id. Links and schema carry the delete-on-cascade flag,
            // while the location node itself does not. Nothing is committed until the whole
            // structure exists.
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB"), name);
            addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_GUID newSchemaId;
            // The schema value is stored as its own child object rather than on the location node.
            // The in-memory UM_Object mirrors the stored row with the same ids and cascade flag.
            newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"), schema,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"), schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, server, database, newSchema);
            con.commit();
            return  newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Create an http repository location for this parent.
     *
     * @param parent The parent.
     * @param name The name of the repository location.
     * @param url The url of the repository location.
     * @return The repository location.
     * @exception UM_Exception
     */
    UM_RepositoryLocationHTTP addRepositoryLocationHTTP(UM_Object parent, UM_Value name, UM_Value url) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP"), name);
            // The URL is stored as a cascade-deleted child of the location, so it is tied to that
            // location's lifetime.
            UM_GUID newURLId = addChild(con, m_User.m_Id, repositoryLocationId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"), url, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_Object newURL = new UM_Object(this, m_User.m_Id, repositoryLocationId, newURLId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"), url, false,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, newURL);
            con.commit();
            return newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Create a own db repository location for this repository.
     *
     * @param parent The repository.
     * @param name The name of the repository location.
     * @param server The server.
     * @param database The database.
     * @param schema The schema below the database.
     * @return The repository location.
     * @exception UM_Exception
     */
    UM_RepositoryLocationDB addRepositoryLocationOwn(UM_Object parent, UM_Value name, UM_Server server, UM_Database database, UM_Value schema) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationOwn(con, parent, name, server, database, schema);
            con.commit();
            return newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Same steps as the public overload, but on the caller's connection and without commit. This
     * lets getDefaultRepository create locations inside its own transaction.
     */
    private UM_RepositoryLocationDB addRepositoryLocationOwn(Connection con, UM_Object parent, UM_Value name, UM_Server server, UM_Database database, UM_Value schema) throws UM_Exception {
        UM_Log.getLogger().trace();
        UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_OWN"), name);
        addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_GUID newSchemaId;
        newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"), schema,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"), schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, server, database, newSchema);
        return newRepositoryLocation;
    }
    /**
     * Create a shared db repository location for this repository.
     *
     * @param parent The repository.
     * @param name The name of the repository location.
     * @param server The server.
     * @param database The database.
     * @param schema The schema below the database.
     * @return The repository location.
     * @exception UM_Exception
     */
    UM_RepositoryLocationDB addRepositoryLocationShared(UM_Object parent, UM_Value name, UM_Server server, UM_Database database, UM_Value schema) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationShared(con, parent, name, server, database, schema);
            con.commit();
            return newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
    /**
     * Connection-scoped variant with no commit, for use inside a larger transaction such as
     * default repository creation.
     */
    private UM_RepositoryLocationDB addRepositoryLocationShared(Connection con, UM_Object parent, UM_Value name, UM_Server server, UM_Database database, UM_Value schema) throws UM_Exception {
        UM_Log.getLogger().trace();
        UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_DB"), name);
        addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_GUID newSchemaId;
        newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"), schema,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_DB_SCHEMA"), schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, server, database, newSchema);
        return newRepositoryLocation;
    }
    /**
     * Create a shared http repository location for this repository.
     *
     * @param parent The repository.
     * @param name The name of the repository location.
     * @param url The url of the repository location.
     * @return The repository location.
     * @exception UM_Exception
     */
    UM_RepositoryLocationHTTP addRepositoryLocationShared(UM_Object parent, UM_Value name, UM_Value url) throws UM_Exception {
        UM_Log.getLogger().trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // Shared HTTP locations use the UM_REPOSITORY_LOCATION_SHARED_HTTP type.
            // getRepositoryLocationShared looks for this type when no DB-shared location exists.
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, parent.getId(), UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_SHARED_HTTP"), name);
            UM_GUID newURLId = addChild(con, m_User.m_Id, repositoryLocationId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"), url, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_Object newURL = new UM_Object(this, m_User.m_Id, repositoryLocationId, newURLId, UM_Usermanagement.getObjectTypeId("UM_REPOSITORY_LOCATION_HTTP_URL"), url, false,UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this, m_User.m_Id, parent.getId(), repositoryLocationId, name, newURL);
            con.commit();
            return newRepositoryLocation;
        } catch(Exception e) { throw ExceptionHandler(e);
        } finally { putConnectionUM(con);
        }
    }
}
