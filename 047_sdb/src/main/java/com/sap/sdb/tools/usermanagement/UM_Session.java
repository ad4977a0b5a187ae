/*
 * An open session, tying a database to a connection key and a session type. It hands connect and
 * disconnect work back to the storage it came from. The constructor starts with a default
 * UM_SessionType. cleanUp clears the key, database and type but keeps the storage, so after it the
 * getters return null. getLocalNodeName is a static helper that does not depend on any session.
 */
package com.sap.sdb.tools.usermanagement;

import java.net.InetAddress;
import java.net.UnknownHostException;

//@Description: The Session class represents an open session via a connection to a server in a database


public class UM_Session
{
    public final static String LOCAL_SERVER_KEY = "<Local>";

    private UM_Storage       m_Storage;
    private UM_ConnectionKey m_ConnectionKey;

    UM_Database    m_Database;
    UM_SessionType m_SessionType;

    /**
     * Protected, so sessions are created from this package or from subclasses.
     */
    protected UM_Session(UM_Storage storage, UM_Database database, UM_ConnectionKey connectionKey)
    {
        UM_Log.getLogger().trace();
        m_Storage       = storage;
        m_Database      = database;
        m_ConnectionKey = connectionKey;
        m_SessionType   = new UM_SessionType();  // use default values for SessionType object ...
    }

    public static String getLocalNodeName()
    {
        UM_Log.getLogger().trace();
        try
        {
            InetAddress localHost = InetAddress.getLocalHost();
            // This is the host name of the local InetAddress, which may require a name lookup.
            return localHost.getHostName();
        }
        catch(UnknownHostException e)
        {
            UM_Log.getLogger().error("Can not determine local hostname", e);
            // If the host cannot be resolved, the error is logged and an empty string is returned
            // instead of throwing.
            return "";
        }
    }

    public void putConnection()
    {
        UM_Log.getLogger().trace();
        m_Storage.putConnection(this);
    }

    public void disconnect()
    {
        UM_Log.getLogger().trace();
        // Both methods pass the whole session to storage, which works out from it which connection
        // is affected.
        m_Storage.disconnectConnection(this);
    }

    protected void cleanUp()
    {
        UM_Log.getLogger().trace();
        // m_Storage is kept so that storage calls still reach the same storage after cleanup.
        m_ConnectionKey = null;
        m_Database      = null;
        m_SessionType   = null;
    }

    public UM_SessionType getSessionType()
    {
        UM_Log.getLogger().trace();
        return m_SessionType;
    }

    public UM_ConnectionKey getConnectionKey()
    {
        UM_Log.getLogger().trace();
        return m_ConnectionKey;
    }

    public UM_Database getDatabase()
    {
        UM_Log.getLogger().trace();
        return m_Database;
    }

}
