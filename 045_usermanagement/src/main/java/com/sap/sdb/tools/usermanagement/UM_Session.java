/*
 * Holds the state of one connection: the storage it came from, the target database, its connection
 * key and its session type. Static helpers look up the local host name once, cache it, and compare
 * node names with it or with the embedded-server key. When a session is finished, putConnection
 * gives a MaxDB session back to the storage and disconnects every other kind through the storage,
 * while cleanUp clears the references. The typed getters return the database only when it has the
 * requested subtype, and null otherwise.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class UM_Session {
    public static final String LOCAL_SERVER_KEY = "<Local>";
    public static final String LOCAL_HOST  = "localhost";
    /**
     * Compared literally by isEmbedded to mark a node name as the embedded server.
     */
    public static final String EMBEDDED_SERVER_KEY = "<Embedded>";

    private IUM_Storage m_Storage;
    protected SdbLogger m_Logger;
    UM_ConnectionKey m_ConnectionKey;
    UM_DatabaseCommon m_Database;
    UM_SessionType m_SessionType;
    /**
     * Static caches shared by all sessions; each is filled on the first successful lookup and
     * reset to null on failure, so a later call tries again.
     */
    private static String m_LocalNodeName = null;
    private static String m_LocalNodeNameFull = null;

    protected UM_Session(IUM_Storage storage, UM_DatabaseCommon database, UM_ConnectionKey connectionKey) {
        m_Logger = storage.getLogger();
        m_Logger.trace();
        m_Storage = storage;
        m_Database = database;
        m_ConnectionKey = connectionKey;
        m_SessionType = new UM_SessionType();
    }

    /**
     * Returns the cached short host name, or resolves it through InetAddress; an
     * UnknownHostException is wrapped in a UM_Exception with ERR_UM_GET_LOCAL_HOST_NAME.
     */
    public static String getLocalNodeName() throws UM_Exception {
        if (m_LocalNodeName != null) {
            return m_LocalNodeName;
        }
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            m_LocalNodeName = localHost.getHostName();
        } catch (UnknownHostException  e) {
            m_LocalNodeName = null;
            throw new UM_Exception(UM_Exception.ERR_UM_GET_LOCAL_HOST_NAME, e);
        }
        return m_LocalNodeName;
    }

    /**
     * Works like getLocalNodeName but uses the canonical host name and its own cache, so the two
     * results can differ, for example a bare host name versus its fully qualified form.
     */
    public static String getLocalNodeNameFull() throws UM_Exception {
        if (m_LocalNodeNameFull != null) {
            return m_LocalNodeNameFull;
        }
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            m_LocalNodeNameFull = localHost.getCanonicalHostName();
        } catch (UnknownHostException  e) {
            m_LocalNodeNameFull = null;
            throw new UM_Exception(UM_Exception.ERR_UM_GET_LOCAL_HOST_NAME, e);
        }
        return m_LocalNodeNameFull;
    }

    /**
     * Exact, case-sensitive match against the short host name only, not the full one; nodeName
     * must not be null.
     */
    public static boolean isLocalNode(String nodeName) throws UM_Exception {
        return nodeName.equals(UM_Session.getLocalNodeName());
    }

    public static boolean isEmbedded(String nodeName) {
        return nodeName.equals(EMBEDDED_SERVER_KEY);
    }


    /**
     * A null database means the session was built for a server alone, so there is nothing to hand
     * back and the method returns at once.
     */
    public void putConnection() {
        m_Logger.trace();
        if (m_Database == null) {
            return;
        }
        if (m_Database instanceof  UM_DatabaseMaxDB) {
            m_Storage.putConnection(this);
        } else {
            disconnect();
        }
    }

    public void disconnect() {
        m_Logger.trace();
        m_Storage.disconnectConnection(this);
    }

    /**
     * After this, the getters return null and putConnection becomes a no-op.
     */
    protected void cleanUp() {
        m_Logger.trace();
        m_ConnectionKey = null;
        m_Database = null;
        m_SessionType = null;
     }

    /**
     * Gets the type of the session.
     * @return the session type
     */
    public UM_SessionType getSessionType() {
        m_Logger.trace();
        return m_SessionType;
    }

    /**
     * Gets the connection key of the session.
     * @return the connection key
     */
    public UM_ConnectionKey getConnectionKey() {
        m_Logger.trace();
        return m_ConnectionKey;
    }

    /**
     * Gets the MaxDB database of the session.
     * @return the MaxDB database
     */
    public UM_DatabaseMaxDB getDatabaseMaxDB() {
        m_Logger.trace();
        // instanceof is false for null too, so null comes back both when there is no database and
        // when it is of another type.
        if (m_Database instanceof UM_DatabaseMaxDB) {
            return (UM_DatabaseMaxDB)m_Database;
        } else {
            return null;
        }
    }

    /**
     * Gets the MinDB database of the session.
     * @return the MinDB database
     */
    public UM_DatabaseMinDB getDatabaseMinDB() {
        m_Logger.trace();
        if (m_Database instanceof UM_DatabaseMinDB) {
            return (UM_DatabaseMinDB)m_Database;
        } else {
            return null;
        }
    }

   /**
    * Gets the database of the session.
    * @return the database
    */
    public UM_DatabaseCommon getDatabase() {
        m_Logger.trace();
        return m_Database;
    }
}
