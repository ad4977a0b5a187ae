package com.sap.sdb.tools.usermanagement;
import com.sap.sdb.tools.core.logging.SdbLogger;
import java.sql.Connection;

/**
 * This class represents the information of all objects stored on secure repository.
 */
public class UM_StorageSecure implements IUM_Storage {
    // Logging
    private SdbLogger m_Logger;

    /**
     * The id of this user is recorded as the owner of every in-memory object created in this
     * class.
     */
    private UM_UserConnected m_User;

    /**
     * This builds the same structure as addRepositoryLocationShared, but with the own-location
     * type instead of the shared DB type. It does not commit, so the caller must commit on the
     * same connection.
     */
    private UM_RepositoryLocationDB addRepositoryLocationOwn(
        Connection con,
        UM_Object parent,
        UM_Value name,
        UM_Server server,
        UM_DatabaseMaxDB database,
        UM_ConnectionKey connectionKey,
        UM_Value schema)
        throws UM_Exception {
        m_Logger.trace();
        // The location must exist before the links and the schema child that refer to its id.
        UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_OWN, name);
        addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
        UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, server, database, connectionKey, newSchema);
        return newRepositoryLocation;
    }
    /**
     * Add a repository location in parent and name. Parent defines the area where the reposiotry location is shared.
     * @param parent Area where the reposiotry location is shared.
     * @param name Name of repository location.
     * @param server Server.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param schema Schema name.
     * @throws UM_Exception If the method is not called while UM loading or if the object can not be added.
     * @return The new repository location.
     */
    public UM_RepositoryLocationDB addRepositoryLocationShared(
        UM_Object parent,
        UM_Value name,
        UM_Server server,
        UM_DatabaseMaxDB database,
        UM_ConnectionKey connectionKey,
        UM_Value schema)
        throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // All rows written by the private overload, including the location, its links and its
            // schema child, are committed together by the single commit below. A failure in any
            // step means nothing is committed.
            UM_RepositoryLocationDB newRepositoryLocation = addRepositoryLocationShared(con, parent, name, server, database, connectionKey, schema);
            con.commit();
            return newRepositoryLocation;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            // This runs even when getConnectionUM failed, so con may still be null here. Each
            // public method commits at most once, so an exception before the commit leaves nothing
            // committed.
            putConnectionUM(con);
        }
    }
    /**
     * This overload does not commit. The caller owns the connection and must commit after all
     * steps have succeeded.
     */
    private UM_RepositoryLocationDB addRepositoryLocationShared(
        Connection con,
        UM_Object parent,
        UM_Value name,
        UM_Server server,
        UM_DatabaseMaxDB database,
        UM_ConnectionKey connectionKey,
        UM_Value schema)
        throws UM_Exception {
        m_Logger.trace();
        // The location row is created first because the links and the schema child below all need
        // its id.
        UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB, name);
        // Server and database are linked with cascading delete. The connection key is linked
        // without referential integrity, so its removal is handled differently from the server and
        // the database.
        addChildLink(con, repositoryLocationId, server, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, database, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        addChildLink(con, repositoryLocationId, connectionKey, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_NONE);
        // The schema name is stored as its own child object under the location, with cascading
        // delete. Its id is then wrapped in an in-memory UM_Object.
        UM_GUID newSchemaId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        UM_Object newSchema = new UM_Object(this, m_User.m_Id, repositoryLocationId, newSchemaId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA, schema, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
        // The returned object is built from the values just written. Nothing is read back from the
        // store.
        UM_RepositoryLocationDB newRepositoryLocation = new UM_RepositoryLocationDB(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, server, database, connectionKey, newSchema);
        return newRepositoryLocation;
    }
    /**
     * Add a repository location in parent and name. Parent defines the area where the reposiotry location is shared.
     * @param parent Area where the reposiotry location is shared.
     * @param name Name of repository location.
     * @param url URL.
     * @throws UM_Exception If the method is not called while UM loading or if the object can not be added.
     * @return The new repository location.
     */
    public UM_RepositoryLocationHTTP addRepositoryLocationShared(UM_Object parent, UM_Value name, UM_Value url) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // Unlike the DB variant, an HTTP location has no links. Its only child is the URL,
            // which is stored with cascading delete and committed together with the location.
            UM_GUID repositoryLocationId = addChild(con, parent.m_Id, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP, name);
            UM_GUID newURLId = addChild(con, repositoryLocationId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_Object newURL = new UM_Object(this, m_User.m_Id, repositoryLocationId, newURLId, UM_ObjectType.TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL, url, false, UM_Object.REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE);
            UM_RepositoryLocationHTTP newRepositoryLocation = new UM_RepositoryLocationHTTP(this, m_User.m_Id, parent.m_Id, repositoryLocationId, name, newURL);
            con.commit();
            return newRepositoryLocation;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Updates the name (alias) and descritpion of a connection key.
     * @param connectionKey Connection key to be updated.
     * @param alias New name (alias) to be set.
     * @param description New description to be set, or null if no description shall be set.
     * @throws UM_Exception If the method is not called while UM loading or if the object can not be updated.
     */
    public void updateConnectionKey(UM_ConnectionKey connectionKey, UM_Value alias, UM_Value description) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The stored key is updated first. The in-memory fields change only after that call
            // returns without an exception, but still before the commit below.
            updateConnectionKey(con, connectionKey, alias, description);
            connectionKey.m_Value = alias;
            // The new description is written only into an existing description object. If the key
            // has none, the in-memory key is left without a description, even when one was passed.
            if (connectionKey.m_Description != null) {
                connectionKey.m_Description.m_Value = description;
            }
            con.commit();
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns an SQL session.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesSQL Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or a session can not be returned.
     * @return The connected SQL session.
     */
    public UM_SessionSQL getSessionSQL(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            // The value 5 is the same one used by isSessionTypeSQL.
            newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributesSQL, 5);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns an SQL session on a MinDB database.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesSQL Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or a session can not be returned.
     * @return The connected SQL session.
     */
    public UM_SessionSQL getSessionSQL(
        UM_DatabaseMinDB database,
        UM_ConnectionKey connectionKey,
        UM_SessionAttributesSQL sessionAttributesSQL)
        throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            // MinDB sessions use getSessionSQLMinDB, which takes no session type value, unlike the
            // MaxDB overload.
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionSQL)getSessionSQLMinDB(con, database, connectionKey, sessionAttributesSQL);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a session for the connection key has the session type replication.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the session has the session type replication, false otherwise.
     */
    public boolean isSessionTypeReplication(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionReplication newSession = null;
            con = getConnectionUM();
            try {
                newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, 3);
                // Only a non-null session is inspected and released. A null result falls through
                // to false.
                if (newSession != null) {
                    try {
                        if (newSession.getSessionType().isReplication()) {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    } finally {
                        putConnection(newSession);
                    }
                }
            } catch (UM_Exception e) {
            }
            con.commit();
            return false;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a session for the connection key has the session type SQL.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the session has the session type SQL, false otherwise.
     */
    public boolean isSessionTypeSQL(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            try {
                newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, 5);
                if (newSession != null) {
                    try {
                        if (newSession.getSessionType().isSQL()) {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    } finally {
                        putConnection(newSession);
                    }
                }
            } catch (UM_Exception e) {
            }
            con.commit();
            return false;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Check whether a session for the connection key has SYSDBA permissions.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the session has SYSDBA permissions, false otherwise.
     */
    public boolean isSessionTypeSYSDBA(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            try {
                newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, 2);
                if (newSession != null) {
                    try {
                        if (newSession.getSessionType().isSYSDBA()) {
                            putConnection(newSession);
                            con.commit();
                            return true;
                        }
                    } finally {
                        putConnection(newSession);
                    }
                }
            } catch (UM_Exception e) {
            }
            con.commit();
            return false;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for replication.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes
     * @throws UM_Exception If the method is not called while UM loading or a session for replication can not be returned.
     * @return The connected replication session.
     */
    public UM_SessionReplication getSessionReplication(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionReplication newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, 3);
            // The session returned here is dereferenced without a null check. The call must
            // therefore either return a session or throw. A session of another type is released
            // and the UM connection committed before UM_Exception(2) is raised. That exception
            // then passes through ExceptionHandler.
            if (!newSession.getSessionType().isReplication()) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                // The log shows the key's name, so it can be traced which login was rejected.
                m_Logger.debug("No session available", "Login (" + connectionKey.getName() + ") does not describe a replication user");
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
    /**
     * Check whether a DBM session can be created for this connection key.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesDBM Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return True if the user is allowed to get a DBM server session, false otherwise.
     */
    public boolean isSessionTypeDBM(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            try {
                // Only a successfully opened session is released. Nothing is kept open after the
                // check.
                newSession = getSessionDBM(con, database, connectionKey, sessionAttributesDBM);
                if (newSession != null) {
                    putConnection(newSession);
                }
            } catch (UM_Exception e) {
                con.commit();
                return false;
            }
            con.commit();
            return true;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for DBM client connection.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributesDBM Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or if the requested DBM session can not be connected.
     * @return The connected DBM session for client connection.
     */
    public UM_SessionDBM getSessionDBM(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            newSession = getSessionDBM(con, database, connectionKey, sessionAttributesDBM);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for DBM server connection.
     * @param server Server.
     * @param sessionAttributesDBM Attributes of the session to be created, or null if the default attributes shall be set.
     * @throws UM_Exception If the method is not called while UM loading or if the requested DBM session can not be connected.
     * @return The connected DBM session for server connection.
     */
    public UM_SessionDBM getSessionDBM(UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            // A server session needs no connection key, only the server and the attributes.
            newSession = getSessionDBM(con, server, sessionAttributesDBM);
            con.commit();
            return newSession;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session on repository database.
     * @param database Database.
     * @param connectionKey Connection key.
     * @param sessionAttributes Session attributes.
     * @throws UM_Exception If the method is not called while UM loading or if the requested session can not be connected.
     * @return The connected session on repository database.
     */
    public UM_SessionRepository getSessionRepository(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesSQL sessionAttributes) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionRepository newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionRepository)getSessionSQLWithConnectionKey(con, database, connectionKey, sessionAttributes, 6);
            // The value 6 and the UM_SessionRepository cast must match. A session that is not of
            // repository type is released, and UM_Exception(2) is raised after the commit.
            if (!newSession.getSessionType().isRepository()) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                // This log uses the key's raw value, not its replaced name.
                m_Logger.debug("No session available", "Used login: " + connectionKey.m_Value.toString());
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
    /**
     * Returns a connection key for which a SYSDBA session can be created. There can be multiple connection keys
     * assigned to a database, but only one is returned.
     * @param database Database.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return The connection key for which a SYSDBA session can be created, or null if no such connection key exists.
     */
    public UM_ConnectionKey getConnectionKeySYSDBA(UM_DatabaseMaxDB database) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            UM_ConnectionKey conKey = null;
            // Null is passed as the third argument for every lookup in this class.
            UM_ConnectionKeys conKeys = this.getConnectionKeysAssignedWithCon(con, database, null);
            UM_Iterator iter = conKeys.iterator();
            // Keys are tried in iterator order, and the first key whose session is SYSDBA is
            // returned. Keys whose session fails with a UM_Exception are skipped. A non-matching
            // session is released before the next key is tried. If no key is assigned, or none
            // matches, the result is null.
            while (iter.hasNext()) {
                conKey = (UM_ConnectionKey)iter.next();
                try {
                    // Null attributes request the default session attributes. The value 2 is the
                    // same one used by getSessionSYSDBA and isSessionTypeSYSDBA.
                    newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, conKey, null, 2);
                    if (newSession != null) {
                        if (newSession.getSessionType().isSYSDBA()) {
                            putConnection(newSession);
                            con.commit();
                            return conKey;
                        }
                        putConnection(newSession);
                    }
                } catch (UM_Exception e) {
                }
            }
            con.commit();
            return null;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Returns a connection key for which a replication session can be created. There can be multiple connection keys
     * assigned to a database, but only one is returned.
     * @param database Database.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return The connection key for which a replication session can be created, or null if no such connection key exists.
     */
    public UM_ConnectionKey getConnectionKeyReplication(UM_DatabaseMaxDB database) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionReplication newSession = null;
            con = getConnectionUM();
            UM_ConnectionKey conKey = null;
            UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
            UM_Iterator iter = conKeys.iterator();
            // Same search as getConnectionKeySYSDBA: the first assigned key, in iterator order,
            // whose session reports replication wins. Keys that fail are skipped, and null means
            // no match.
            while (iter.hasNext()) {
                conKey = (UM_ConnectionKey)iter.next();
                try {
                    // The value 3 is the same one used by getSessionReplication and
                    // isSessionTypeReplication, and the result is cast to UM_SessionReplication in
                    // each of them.
                    newSession = (UM_SessionReplication)getSessionSQLWithConnectionKey(con, database, conKey, null, 3);
                    if (newSession != null) {
                        if (newSession.getSessionType().isReplication()) {
                            putConnection(newSession);
                            con.commit();
                            return conKey;
                        }
                        putConnection(newSession);
                    }
                } catch (UM_Exception e) {
                }
            }
            con.commit();
            return null;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Get the replace with database name flag for a connection key.
     * @param conKeyId ID of the connection key, for which the replace with database name flag shall be returned.
     * @param con Connection with which the query shall be performed.
     * @throws UM_Exception If the method is not called while UM loading or the replace with database name flag can not be returned.
     * @return
     *  true if the replace with database name falg is set for the given connection key.
     *  false  if the flag is not set.
     */
    private boolean getReplaceWithDatabaseName(Connection con, UM_GUID conKeyId) throws UM_Exception {
        m_Logger.trace();
        // The flag is stored as a property object whose name carries the value. Only the exact
        // name "1" counts as set, and a missing property gives false.
        UM_Object umFlag = getProperty(con, conKeyId, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME);
        if (umFlag != null) {
            return umFlag.getName().equals("1");
        }
        return false;
    }
    /**
     * Get the name of a connection key.
     * @param conKey Connection key, for which the name shall be returned.
     * @throws UM_Exception If the method is not called while UM loading or the name can not be returned.
     * @return Connection key name.
     */
    public String getConnectionKeyName(UM_ConnectionKey conKey) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The key's own value is the name. Placeholder replacement follows the rules in
            // replaceConnectionKeyWithDatabaseName.
            String nameToBeReplaced = conKey.m_Value.toString();
            nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con, conKey, nameToBeReplaced);
            con.commit();
            // The replaced name is passed through UM_Utils.toString before it is returned, as in
            // the user name lookup.
            return UM_Utils.toString(nameToBeReplaced);
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Get the user name of a connection key.
     * @param conKey Connection key, for which the user name shall be returned.
     * @throws UM_Exception If the method is not called while UM loading or user name can not be returned.
     * @return Connection key user name.
     */
    public String getConnectionKeyUserName(UM_ConnectionKey conKey) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            String nameToBeReplaced = getConnectionKeyUserName(con, conKey);
            con.commit();
            return nameToBeReplaced;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Get the user name of a connection key.
     * @param conKey Connection key, for which the user name shall be returned.
     * @throws UM_Exception If the method is not called while UM loading or user name can not be returned.
     * @return Connection key user name.
     */
    private String getConnectionKeyUserName(Connection con, UM_ConnectionKey conKey) throws UM_Exception {
        m_Logger.trace();
        // The user name is stored as a connection parameter property of the key.
        UM_Object umUserName = getProperty(con, conKey, UM_ObjectType.TYPE_ID_UM_CONNECTION_PARAMETER_NAME);
        // A missing property gives a null name, and replacement is skipped for null.
        String nameToBeReplaced = (umUserName != null ? umUserName.toString() : null);
        nameToBeReplaced = replaceConnectionKeyWithDatabaseName(con, conKey, nameToBeReplaced);
        return UM_Utils.toString(nameToBeReplaced);
    }
    /**
     * Replace <dbname> with the database name in the connection key name.
     * @param conKey Connection key, for which the database name shall be replace.
     * @param name Connection key name with <dbname>.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return String representation of connection key with replaced database name.
     */
    private String replaceConnectionKeyWithDatabaseName(Connection con, UM_ConnectionKey conKey, String name) throws UM_Exception {
        String replacedName = name;
        // The name is changed only when it is non-null, the key has the replace flag set, and the
        // key's m_UsedBy is a UM_DatabaseCommon. In every other case the name is returned
        // unchanged.
        if (name != null && conKey.m_ReplaceWithDatabaseName && conKey.m_UsedBy != null && conKey.m_UsedBy instanceof UM_DatabaseCommon) {
            // Only the first "<dbname>" placeholder is replaced, in any letter case. For example,
            // "<DbName>_ADMIN" used by database "PROD" becomes "PROD_ADMIN". The database name is
            // passed as a regex replacement string, so '$' and '\' in it are read as group
            // references and escapes.
            replacedName = name.replaceFirst("<[D,d][B,b][N,n][A,a][M,m][E,e]>", conKey.m_UsedBy.m_Value.toString());
        }
        return replacedName;
    }
    /**
     * Replace <dbname> with the database name in the connection key name.
     * @param conKey Connection key, for which the database name shall be replace.
     * @param name Connection key name with <dbname>.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return String representation of connection key with replaced database name.
     */
    private String replaceConnectionKeyWithDatabaseName(Connection con, UM_DatabaseCommon database, UM_ConnectionKey conKey, String name) throws UM_Exception {
        String replacedName = name;
        // Unlike the other overload, name is not checked for null here. Callers must pass a
        // non-null name whenever the key's flag is set and a database is given. The database comes
        // from the argument, not from the key's m_UsedBy.
        if (conKey.m_ReplaceWithDatabaseName && database != null) {
            // Replaces only the first case-insensitive "<dbname>", the same way as the overload
            // above.
            replacedName = name.replaceFirst("<[D,d][B,b][N,n][A,a][M,m][E,e]>", database.m_Value.toString());
        }
        return replacedName;
    }
    /**
     * Returns a connection key for which a DBM session can be created. There can be multiple connection keys
     * assigned to a database, but only one is returned.
     * @param database Database.
     * @throws UM_Exception If the method is not called while UM loading.
     * @return The connection key for which a DBM session can be created, or null if no such connection key exists.
     */
    public UM_ConnectionKey getConnectionKeyDBM(UM_DatabaseMaxDB database) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionDBM newSession = null;
            con = getConnectionUM();
            UM_ConnectionKey conKey = null;
            UM_ConnectionKeys conKeys = getConnectionKeysAssignedWithCon(con, database, null);
            UM_Iterator iter = conKeys.iterator();
            // The first assigned key whose DBM session reports isDBM() is returned. Keys whose
            // session cannot be opened are skipped, and null means no match.
            while (iter.hasNext()) {
                conKey = (UM_ConnectionKey)iter.next();
                try {
                    newSession = getSessionDBM(con, database, conKey, null);
                    if (newSession != null) {
                        if (newSession.getSessionType().isDBM()) {
                            putConnection(newSession);
                            con.commit();
                            return conKey;
                        }
                        putConnection(newSession);
                    }
                } catch (UM_Exception e) {
                }
            }
            con.commit();
            return null;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
    /**
     * Creates and returns a session for SYSDBA.
     * @param database Database.
     * @param connectionKey Connection key.
     * @throws UM_Exception If the method is not called while UM loading or a session can not be returned.
     * @return The connected SYSDBA session.
     */
    public UM_SessionSQL getSessionSYSDBA(UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            UM_SessionSQL newSession = null;
            con = getConnectionUM();
            newSession = (UM_SessionSQL)getSessionSQLWithConnectionKey(con, database, connectionKey, null, 2);
            // A session without SYSDBA permissions is released, and UM_Exception(2) is raised
            // after the commit.
            if (!newSession.getSessionType().isSYSDBA()) {
                newSession.putConnection();
                newSession = null;
                con.commit();
                m_Logger.debug("No session available", "Login (" + connectionKey.getName() + ") does not describe a SYSDBA");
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
    /**
     * Add a server with the given name to a landscape.
     * @param landscape Landscape in which the server is added.
     * @param serverName Name of the server to be added.
     * @throws UM_Exception If the method is not called while UM loading, an UM_Exception is thrown. An UM_Exception
     * is also thrown if the object already exists.
     * @return Added server.
     */
    public UM_Server addServer(UM_Landscape landscape, UM_Value serverName) throws UM_Exception {
        m_Logger.trace();
        Connection con = null;
        try {
            con = getConnectionUM();
            // The server is created directly under the landscape. Both the stored row and the
            // returned object use the landscape's id as the parent.
            UM_GUID serverId = addChild(con, landscape.m_Id, UM_ObjectType.TYPE_ID_UM_SERVER, serverName);
            UM_Server newServer = new UM_Server(this, m_User.m_Id, landscape.m_Id, serverId, serverName, false);
            con.commit();
            return newServer;
        } catch (Exception e) {
            throw ExceptionHandler(e);
        } finally {
            putConnectionUM(con);
        }
    }
}
