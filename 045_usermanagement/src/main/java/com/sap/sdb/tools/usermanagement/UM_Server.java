package com.sap.sdb.tools.usermanagement;

/**
 * A server is a basic object of the user management. A server can contain users and (already existing) databases.
 * @see UM_Object
 * @see UM_User
 * @see UM_DatabaseMaxDB
 */
public class UM_Server extends UM_Object {
    /**
     * Connection property objects cached per server. Null means not loaded yet; the SAP NI getters
     * fill their field on first use.
     */
    UM_Object m_SapNiKey = null;
    UM_Object m_SapNiRouterString = null;
    UM_Object m_SapNiCSNUser = null;
    UM_Object m_SapNiCSNPassword = null;

    /**
     * Builds a server from stored data; the type id is always the server type.
     */
    UM_Server(IUM_Storage storage,
              UM_GUID ownerId,
              UM_GUID parentId,
              UM_GUID serverId,
              UM_Value serverName,
              boolean isLink) throws UM_Exception {
        super(storage, ownerId, parentId, serverId, UM_ObjectType.TYPE_ID_UM_SERVER, serverName, isLink);
        m_Logger.trace();
    }

    UM_Server(IUM_Storage storage, UM_GUID parentId) throws UM_Exception {
        super(storage, parentId);
        m_Logger.trace();
    }

    UM_Server(IUM_Storage storage) throws UM_Exception {
        super(storage);
        m_Logger.trace();
    }

    /**
     * The copy gets new GUID and value instances built from the bytes and text of this server, so
     * it shares none of them. Cached property objects are cloned only if already loaded; fields
     * still null stay null and the copy loads them itself later.
     */
    public synchronized UM_Server cloneServer() throws UM_Exception {
        m_Logger.trace();

        UM_Server newObject = new UM_Server(super.getStorage(),
                new UM_GUID(m_OwnerId.getBytes()),
                new UM_GUID(super.getParentId().getBytes()),
                new UM_GUID(super.getId().getBytes()),
                new UM_Value(super.getValue().toString()),
                m_IsLink);
        if (m_SapNiKey != null) {
            newObject.m_SapNiKey = m_SapNiKey.cloneObject();
        }
        if (m_SapNiRouterString != null) {
            newObject.m_SapNiRouterString = m_SapNiRouterString.cloneObject();
        }
        if (m_SapNiCSNUser != null) {
            newObject.m_SapNiCSNUser = m_SapNiCSNUser.cloneObject();
        }
        if (m_SapNiCSNPassword != null) {
            newObject.m_SapNiCSNPassword = m_SapNiCSNPassword.cloneObject();
        }
        return newObject;
    }

    /**
     * Adds an already existing MaxDB database to a server
     * @param database the database name
     * @return the added database object
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public UM_DatabaseMaxDB addDatabase(UM_Value database) throws UM_Exception {
        m_Logger.trace();
        // The server's own name is passed to storage as a separate value, next to the server
        // object and the database name.
        return super.getStorage().addDatabase(this, new UM_Value(this.getName()), database);
    }

    /**
     * Adds an already existing MaxDB database to a server
     * @param database the database name
     * @return the added database object
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public UM_DatabaseMaxDB addDatabase(String database) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().addDatabase(this, new UM_Value(this.getName()), new UM_Value(database));
    }

    /**
     * Adds a lightweight (already existing) MinDB database to a server
     * @param database the database name
     * @param port the port number of the MinDB database
     * @param isDQE indicates if a database is a MinDB database (false) or a MinDQE database (true)
     * @return the added database object
     * @throws UM_Exception
     * @see UM_DatabaseMinDB
     */
    public UM_DatabaseMinDB addDatabaseMinDB(String database, String port, boolean isDQE) throws UM_Exception {
        m_Logger.trace();
        // The port stays a string; it is wrapped as a value without any check that it is a number.
        return super.getStorage().addDatabaseMinDB(this, new UM_Value(this.getName()), new UM_Value(database), new UM_Value(port), isDQE);
    }

    /**
     * Gets all databases of the server. Only MaxDB databases are queried
     * @return the databases
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public UM_Databases getDatabases() throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getDatabases(this);
    }

    /**
     * Gets all databases of the server. All types of database objects are queried
     * @return the databases
     * @throws UM_Exception
     * @see UM_DatabaseCommon, UM_DatabaseMaxDB, UM_DatabaseMinDB
     */
    public UM_Databases getDatabasesAllTypes() throws UM_Exception {
        m_Logger.trace();
        // Passes null instead of a filter object, unlike the String overload.
        return super.getStorage().getDatabasesAllTypes(this, null);
    }

    /**
     * Gets all databases of the server. All types of database objects are queried
     * @param filter descr_like filter for databases
     * @return the databases
     * @throws com.sap.sdb.tools.usermanagement.UM_Exception
     * @see UM_DatabaseCommon, UM_DatabaseMaxDB, UM_DatabaseMinDB
     */
    public UM_Databases getDatabasesAllTypes(String filter) throws UM_Exception {
        m_Logger.trace();
        // The filter text is wrapped as a descr_like value filter.
        return super.getStorage().getDatabasesAllTypes(this, new UM_ValueFilter(filter));
    }

    /**
     * Gets all databases (queried by a filter) of the server. Only MaxDB databases are queried
     * @param filter for databases
     * @return the databases
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public UM_Databases getDatabases(UM_ValueFilter filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getDatabases(this, filter);
    }

    /**
     * Gets all databases (queried by a filter) of the server. Only MaxDB databases are queried
     * @param filter descr_like filter for databases
     * @return the databases
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public UM_Databases getDatabases(String filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getDatabases(this, new UM_ValueFilter(filter));
    }

    /**
     * Gets all lightweight MinDB databases (queried by a filter) of the server. Only MinDB/MinDQE databases are queried
     * @param filter descr_like filter for databases
     * @return the databases
     * @throws UM_Exception
     * @see UM_DatabaseMinDB
     */
    public UM_Databases getDatabasesMinDB(String filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getDatabasesMinDB(this, new UM_ValueFilter(filter));
    }

    /**
     * Deletes all already existing MaxDB databases of the server.
     * @return the number of deleted databases
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public int deleteDatabases() throws UM_Exception {
        m_Logger.trace();
        // Deletion is limited to the MaxDB object type; MinDB/MinDQE objects of the server stay
        // untouched by these overloads and need deleteDatabasesMinDB.
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB);
    }

    /**
     * Deletes all already existing MaxDB databases of the server.
     * @param filter for databases
     * @return the number of deleted databases
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public int deleteDatabases(UM_ValueFilter filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, filter);
    }

    /**
     * Deletes all already existing MaxDB databases of the server.
     * @param filter descr_like filter for databases
     * @return the number of deleted databases
     * @throws UM_Exception
     * @see UM_DatabaseMaxDB
     */
    public int deleteDatabases(String filter) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, new UM_ValueFilter(filter));
    }

    /**
     * Deletes all already existing lightweight MinDB/MinDQE database objects of the server (without deletion of existing databases).
     * @param filter descr_like filter
     * @return the number of deleted database objects
     * @throws UM_Exception
     * @see UM_DatabaseMinDB
     */
    public int deleteDatabasesMinDB(String filter) throws UM_Exception {
        m_Logger.trace();
        // Only objects of the MinDB type are deleted, whether MinDB or MinDQE.
        return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_DATABASE_MINDB, new UM_ValueFilter(filter));
    }

    /**
     * Gets a session without session attributes
     * @return a session
     * @throws UM_Exception
     */
    public UM_SessionDBM getSessionDBM() throws UM_Exception {
        m_Logger.trace();
        // Null attributes ask storage for a session without session attributes.
        return super.getStorage().getSessionDBM(this, null);
    }

    /**
     * Gets a session with the given session attributes
     * @param sessionAttributesDBM the session attributes
     * @return a session
     * @throws UM_Exception
     */
    public UM_SessionDBM getSessionDBM(UM_SessionAttributesDBM sessionAttributesDBM) throws UM_Exception {
        m_Logger.trace();
        return super.getStorage().getSessionDBM(this, sessionAttributesDBM);
    }

    /**
     * Sets (changes) the network database parameters of the server. These parameters will be used by database communication if the network database communication is used.
     * @param sapNiKey the database communication key
     * @param sapNiRouterString the router string
     * @throws UM_Exception
     */
    public void setNiParameter(String sapNiKey, String sapNiRouterString) throws UM_Exception {
        m_Logger.trace();
        // Writes through storage only; the cached m_SapNiKey and m_SapNiRouterString of this
        // object are not reset here.
        super.getStorage().setNiParameter(this, sapNiKey, sapNiRouterString);
    }

    /**
     * Gets the database communication key. This parameter will be used by database communication if the network database communication is used.
     * @return the database communication key
     * @throws UM_Exception
     */
    public String getSapNiKey() throws UM_Exception {
        m_Logger.trace();
        // Loaded once and then cached; later calls do not ask storage. If storage returns null,
        // the field stays null and the next call asks again.
        if (m_SapNiKey == null) {
            m_SapNiKey = super.getStorage().getProperty(this, "UM_CONNECTION_PARAMETER_SAP_NI_KEY");
        }
        return UM_Utils.toString(m_SapNiKey);
    }

    /**
     * Gets the router string. This parameter will be used by database communication if the network database communication is used.
     * @return the router string
     * @throws UM_Exception
     */
    public String getSapNiRouterString() throws UM_Exception {
        m_Logger.trace();
        // Same lazy load and cache rule as getSapNiKey.
        if (m_SapNiRouterString == null) {
            m_SapNiRouterString = super.getStorage().getProperty(this, "UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING");
        }
        return UM_Utils.toString(m_SapNiRouterString);
    }

    /**
     * Gets a new router string.
     * @return the router string
     * @throws UM_Exception
     */
    public String getNewSapNiRouterString() throws UM_Exception {
        m_Logger.trace();
        // Not cached: every call asks storage, and m_SapNiRouterString is neither read nor
        // updated.
        return super.getStorage().getNewSapNiRouterString(this);
    }
}
