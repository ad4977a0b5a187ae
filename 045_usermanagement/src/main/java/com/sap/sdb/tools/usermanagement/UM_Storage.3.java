package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Every public method follows one pattern. It takes a connection from getConnectionUM, does all
 * work on it, commits only after the last write and object construction, and returns the
 * connection with putConnectionUM in finally. Any exception skips the commit and goes through
 * ExceptionHandler, including a UM_Exception thrown inside the try.
 */
class UM_Storage implements IUM_Storage {

    /**
     * Set by connectUser and addUserAndConnect. The add and link methods dereference it as owner
     * id, so one of those two must have succeeded first.
     */
    private UM_UserConnected m_User;
	private SdbLogger m_Logger;
    //------------------------------------------------------------------------------
    public UM_SessionSQL getSessionSYSDBA(UM_DatabaseMaxDB database, 
                                          UM_ConnectionKey connectionKey) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            // The cast assumes an SQL session comes back.
            newSession = (UM_SessionSQL)
                getSessionSQLWithConnectionKey(con, database, connectionKey, null, 2);
            // A login that is not SYSDBA is rejected. The session's connection is handed back and
            // the read committed before UM_Exception(2) is thrown. The throw lands in the catch
            // below like any other error.
            if (newSession.getSessionType().isSYSDBA() == false) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                m_Logger.debug("No session available",
                        "Login (" + connectionKey.getName() + ") does not describe a SYSDBA");
                throw new UM_Exception(2);
            }
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Server addServer(UM_Landscape landscape, 
                               UM_Value serverName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            // The server is owned by the connected user and parented to the landscape.
            UM_GUID serverId = addChild(con, m_User.m_Id, landscape.m_Id, 
                                        UM_ObjectType.TYPE_ID_UM_SERVER, serverName);
                                        
            UM_Server newServer = new UM_Server(this, m_User.m_Id, landscape.m_Id, serverId, serverName, false);

            con.commit();

            return newServer;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_DatabaseMaxDB addDatabase(UM_Server server, UM_Value nodeName, UM_Value databaseName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID databaseId = addChild(con, m_User.m_Id, server.m_Id, 
                                        UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, databaseName);
                                        
            // The node name is stored as a property of the database row, so the database id must
            // exist first.
            UM_GUID nodeNameId = setProperty(con, m_User.m_Id, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
            
            UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId, nodeNameId,
                UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName, false);
            
            UM_DatabaseMaxDB newDatabase = new UM_DatabaseMaxDB(this, m_User.m_Id, server.m_Id, databaseId, 
                newNodeName, databaseName, false);

            // The commit comes after the objects are built, so a failing constructor leaves
            // nothing stored.
            con.commit();

            return newDatabase;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_DatabaseMinDB addDatabaseMinDB(UM_Server server, UM_Value nodeName, UM_Value databaseName, 
                                        UM_Value port, boolean isDQE) throws UM_Exception
    {
        m_Logger.trace();

        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID databaseId = addChild(con, m_User.m_Id, server.m_Id, 
                                        UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB, databaseName);
                                        
            UM_GUID nodeNameId = setProperty(con, m_User.m_Id, databaseId, UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName);
            // The DQE flag is stored as the string "1" or "0" and the port as its string form.
            // Readers must use the same encoding.
            UM_Object objIsDQE = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE, isDQE ? "1" : "0");
            UM_Object objPort = setProperty(con, databaseId, UM_ObjectType.TYPE_ID_UM_MINDB_PORT, port.toString());

            UM_Object newNodeName = new UM_Object(this, m_User.m_Id, databaseId, nodeNameId,
                UM_ObjectType.TYPE_ID_UM_NODE_NAME, nodeName, false);
            
            UM_DatabaseMinDB newDatabase = new UM_DatabaseMinDB(this, m_User.m_Id, server.m_Id, databaseId, 
                newNodeName, databaseName, objPort, objIsDQE, false);

            con.commit();

            return newDatabase;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUserPermissions(UM_User user) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            // Rows carry the permission id bytes in column 1 and two values in columns 2 and 3. No
            // rows gives an empty list, not an error.
            ResultSet rs = getUserPermissions(con, user.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)));
                permissions.addToList(newPermission);
            }
            // The commit ends the read transaction, though nothing was written.
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUsergroupPermissions(UM_Usergroup usergroup) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            ResultSet rs = getUsergroupPermissions(con, usergroup.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)));
                permissions.addToList(newPermission);
            }
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUserAllPermissions(UM_User user) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            ResultSet rs = getUserAllPermissions(con, user.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            // Rows here add an int in column 4 and a fifth value column. The order must match the
            // query behind getUserAllPermissions.
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)),
                    rs.getInt(4),
                    new UM_Value (rs.getString(5)));
                permissions.addToList(newPermission);
            }
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Permissions getUsergroupAllPermissions(UM_Usergroup usergroup) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();
            UM_Permissions permissions = new UM_Permissions(this, null);

            ResultSet rs = getUsergroupAllPermissions(con, usergroup.getId());
            
            UM_Permission newPermission = null;
            UM_GUID permissionId = null;
            
            // Same five-column layout as getUserAllPermissions.
            while (rs.next()) {
                permissionId = new UM_GUID(rs.getBytes(1));
                newPermission = new UM_Permission(this, permissionId,  
                    new UM_Value (rs.getString(2)),  
                    new UM_Value (rs.getString(3)),
                    rs.getInt(4),
                    new UM_Value (rs.getString(5)));
                permissions.addToList(newPermission);
            }
            con.commit();

            return permissions;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_User addUser(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID userId = addUser(con, userName);
            
            UM_User newUser = new UM_User(this, userId, userName);

            con.commit();

            return newUser;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Usergroup addUsergroup(UM_Value usergroupName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            // Usergroups are root objects like users, with no owner, so getUsergroup can find them
            // by name at root.
            UM_GUID usergroupId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, 
                                           UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroupName);
                                        
            UM_Usergroup newUsergroup = new UM_Usergroup(this, usergroupId, usergroupName);

            con.commit();

            return newUsergroup;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public void addUser(UM_Usergroup usergroup, UM_User user) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            // This adds a link, not a copy. The group gets a child entry pointing at the user's id
            // and carrying the user's type and value, owned by the connected user.
            addChildLink(con, m_User.m_Id, usergroup.m_Id, user.m_Id, user.m_TypeId, user.m_Value);
                      
            con.commit();

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_UserConnected addUserAndConnect(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            UM_GUID userId = addUser(con, userName);
            
            // Unlike addUser, the result is a connected user that becomes the owner for later add
            // calls.
            UM_UserConnected newUser = new UM_UserConnected(this, userId, userName);
            // m_User must point at the new user before the helpers below run, because they read
            // m_User.m_Id as owner and m_User.m_Value as location and key name.
            m_User = newUser;
            
            UM_RepositoryMy repositoryMy = getRepositoryMy(con, newUser);
            // The own location is set first because its session test throws UM_Exception(1) on
            // failure. That skips the shared location and the commit below, so nothing of the new
            // user is stored.
            setDefaultRepositoryLocationOwn(con, repositoryMy);
            setDefaultRepositoryLocationShared(con, repositoryMy);

            con.commit();

            return newUser;

        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    private UM_GUID addUser(Connection con, UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();

        // Users are root objects with NULL_GUID owner and parent, which is what the root-level
        // searches in getUser and connectUser rely on. Each user gets a "My Repository" and a "My
        // Landscape" child, owned by and parented to the user itself.
        UM_GUID userId = addChild(con, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, 
                                   UM_ObjectType.TYPE_ID_UM_USER, userName);
        addChild(con, userId, userId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_MY, new UM_Value("My Repository"));
        addChild(con, userId, userId, UM_ObjectType.TYPE_ID_UM_LANDSCAPE, new UM_Value("My Landscape"));
        
        return userId;
    }
    //------------------------------------------------------------------------------
    private UM_RepositoryLocationDB setDefaultRepositoryLocationOwn(Connection con, 
                                                        UM_RepositoryMy repositoryMy) throws UM_Exception
    {
        m_Logger.trace();

        UM_RepositoryLocationDB locationOwn = null;
        UM_Repository repository = getDefaultRepository(con);
        UM_ConnectionKey newConnectionKey = null;
            
        // Get Own Repository Location
        ResultSet rs = getFirstChild(con, repositoryMy.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, null);
        // Is there already an own location defined?
        locationOwn = (UM_RepositoryLocationDB)getNextChild(con, rs);
        // An existing own location is reused as is, and only this user's connection key under it
        // is ensured. Otherwise a full location is built: links to server and database, schema,
        // connection key and its properties, all owned by the connected user.
        if (locationOwn == null) {
            
            // Create Own Location on the server and database of the default repository
            // - Server
            rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
            // This assumes the default repository holds at least one server and that server at
            // least one MaxDB database. A missing server fails at server.m_Id.
            UM_Server server = (UM_Server)getNextChild(con, rs);
            
            // - Database
            rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
            UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);

            // - Location
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, repositoryMy.m_Id,
              UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, m_User.m_Value);
            
            // - Link to Server
            addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            // - Link to Database
            addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            
            // - Schema
            UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, 
                                            UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"),
                                            UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            // The in-memory objects built here must carry the same values as the rows just
            // written: schema name, key description and key type 0. Otherwise the returned
            // location disagrees with storage.
            UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId,
                                    UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYOWN"), false,
                                    UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            // - Connection Key
            UM_GUID connectionKeyId = addChild(con, m_User.m_Id, repositoryLocationId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
            
            // - Connection Key Description
            UM_GUID connectionKeyDescriptionId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
                new UM_Value("Auto generated connection key"));
            
            // - Connection Key Type
            UM_GUID connectionKeyTypeId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
                new UM_Value(0));

            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);

            // The key is named after the user, and the later lookup filters on exactly this value.
            newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId,
                m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
                
            // - Connection Key Parameter UserName
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");

            locationOwn = new UM_RepositoryLocationDB(this, m_User.m_Id, repositoryMy.m_Id, repositoryLocationId,
                m_User.m_Value, server, database, newConnectionKey, newSchema);

        } else {
            // Get Connection Key from Repository Location
            rs = getFirstChild(con, locationOwn.getId(), UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, 
                                                new UM_ValueFilter(m_User.m_Value.toString()));
            // The key is found by the user's name under the existing location. If it is missing,
            // one is added with its connection parameters, so repeated logins never add a second
            // key.
            newConnectionKey = (UM_ConnectionKey)getNextChild(con, rs);
            if (newConnectionKey == null) {
                newConnectionKey = addConnectionKey(con, locationOwn, new UM_Value(m_User.m_Value.toString()),
                    new UM_Value("Auto generated connection key") );
                setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            }
        }
        
        // The repository session is tested with autocommit OFF. A false result aborts with
        // UM_Exception(1), and the caller's commit never runs.
        UM_SessionAttributesSQL sessionAttributes = new UM_SessionAttributesSQL();
        sessionAttributes.setAutocommit ("OFF");
        boolean resultRepositoryUserTest = testSessionRepository(con, locationOwn.m_Database, newConnectionKey, sessionAttributes);

        if (resultRepositoryUserTest == false) {
            m_Logger.debug("Repository own location not available","Used database " + locationOwn.m_Database + "\nUsed user: " + m_User);
            throw new UM_Exception(1);
        }
        
        return locationOwn;
    }
    //------------------------------------------------------------------------------
    private UM_RepositoryLocationDB setDefaultRepositoryLocationShared(Connection con, 
                                                        UM_RepositoryMy repositoryMy) throws UM_Exception
    {
        m_Logger.trace();

        UM_Repository repository = getDefaultRepository(con);

        ResultSet rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, null);
        UM_RepositoryLocationDB locationShared = (UM_RepositoryLocationDB)getNextChild(con, rs);
        // The shared location is searched under the default repository. An existing one is only
        // checked for this user's connection key.
        if (locationShared == null) {
            // Create Shared Location on the server and database of the default repository
            // - Server
            rs = getFirstChild(con, repository.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, null);
            UM_Server server = (UM_Server)getNextChild(con, rs);
            
            // - Database
            rs = getFirstChild(con, server.m_Id, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, null);
            UM_DatabaseMaxDB database = (UM_DatabaseMaxDB)getNextChild(con, rs);

            // - Location
            UM_GUID repositoryLocationId = addChild(con, m_User.m_Id, repositoryMy.m_Id,
              UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, m_User.m_Value);
            
            // - Link to Server
            addChildLink(con, m_User.m_Id, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            // - Link to Database
            addChildLink(con, m_User.m_Id, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            
            // - Schema
            UM_GUID newSchemaId = addChild(con, m_User.m_Id, repositoryLocationId, 
                                            UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"),
                                            UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId,
                                    UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, new UM_Value("SYSREPOSITORYSHARED"), false,
                                    UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);

            // - Connection Key
            UM_GUID connectionKeyId = addChild(con, m_User.m_Id, repositoryLocationId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, m_User.m_Value);
            
            // - Connection Key Description
            UM_GUID connectionKeyDescriptionId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION,
                new UM_Value("Auto generated connection key"));
            
            // - Connection Key Type
            UM_GUID connectionKeyTypeId = setProperty(con, m_User.m_Id, connectionKeyId, 
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE,
                new UM_Value(0));

            UM_Object newConnectionKeyDescription = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyDescriptionId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION, new UM_Value("Auto generated connection key"), false);
            
            UM_Object newConnectionKeyType = new UM_Object(this, m_User.m_Id, connectionKeyId, connectionKeyTypeId,
                UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TYPE, new UM_Value(0), false);

            UM_ConnectionKey newConnectionKey = new UM_ConnectionKey(this, m_User.m_Id, repositoryLocationId, connectionKeyId,
                m_User.m_Value, newConnectionKeyType, newConnectionKeyDescription, false);
                
            // - Connection Key Paremeter UserName
            setConnectionParameter(con, newConnectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");

            locationShared = new UM_RepositoryLocationDB(this, m_User.m_Id, repositoryMy.m_Id, repositoryLocationId,
                m_User.m_Value, server, database, newConnectionKey, newSchema);

        } else {
            // Get Connection Key from Repository Location
            rs = getFirstChild(con, locationShared.getId(), UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, 
                                                    new UM_ValueFilter(m_User.m_Value.toString()));
            UM_ConnectionKey connectionKey = (UM_ConnectionKey)getNextChild(con, rs);
            if (connectionKey == null) {
                connectionKey = addConnectionKey(con, locationShared, new UM_Value(m_User.m_Value.toString()),
                    new UM_Value("Auto generated login") );
                setConnectionParameter(con, connectionKey, m_User.m_Value.toString(), m_User.m_Value.toString(), "");
            }
        }
        return locationShared;
    }
    //------------------------------------------------------------------------------
    public UM_UserConnected connectUser(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER_CONNECTED,
                                    new UM_ValueFilter(userName.toString()));

            // Only the first matching row is used. Columns 1 to 7 are owner, parent, id, type,
            // value, link flag and integrity type, in that order, and must match the query behind
            // getFirstChild.
            if (rs.next()) {
                m_User = new UM_UserConnected (this);

                m_User.m_OwnerId.setBytes(rs.getBytes(1));
                m_User.m_ParentId.setBytes(rs.getBytes(2));
                m_User.m_Id.setBytes(rs.getBytes(3));
                m_User.m_TypeId.setBytes(rs.getBytes(4));
                m_User.m_Value = new UM_Value(rs.getString(5));
                m_User.m_IsLink = rs.getBoolean(6);
                m_User.m_IntegrityType = rs.getInt(7);
            } else {
                // No match leaves m_User unchanged and reports UM_Exception(18).
                throw new UM_Exception(18);
            }
            con.commit();

            return m_User;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_User getUser(UM_Value userName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USER,
                                    new UM_ValueFilter(userName.toString()));

            // Returns whatever getNextChild yields for the first root-level match. This class
            // treats a null from getNextChild as no match, so callers should expect null.
            UM_User newUser = (UM_User)getNextChild(con, rs);

            con.commit();

            return newUser;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
    public UM_Usergroup getUsergroup(UM_Value usergroupName) throws UM_Exception
    {
        m_Logger.trace();
        
        Connection con = null;
        try {
            con = getConnectionUM();

            ResultSet rs = getFirstChild(con, UM_GUID.NULL_GUID, UM_ObjectType.TYPE_ID_UM_USERGROUP,
                                    new UM_ValueFilter(usergroupName.toString()));

            // As in getUser, the result may be null when no group has this name.
            UM_Usergroup newUsergroup = (UM_Usergroup)getNextChild(con, rs);

            con.commit();

            return newUsergroup;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    //------------------------------------------------------------------------------
}
