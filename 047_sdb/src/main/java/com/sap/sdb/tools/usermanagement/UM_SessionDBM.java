/*
 * Wraps a DBM connection as a session that is bound either to a database with a connection key, or
 * to a server with no database. Commands go through execute, which keeps the last reply for
 * getResult. The server name comes from the server object when one was given, and otherwise from
 * the database's node name.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.powertoys.DBMException;
import com.sap.dbtech.rte.comm.RTEException;

public class UM_SessionDBM extends UM_Session {
    private UM_SessionAttributesDBM m_SessionAttributesDBM;
    private UM_Server m_Server;
    private DBM m_Connection;
    private String m_Result;
    String m_SessionKey;

    /**
     * Database-bound form: m_Server is null, so getServerName falls back to the database's node
     * name.
     */
    UM_SessionDBM(UM_Storage storage, UM_Database database, UM_ConnectionKey connectionKey,
            UM_SessionAttributesDBM sessionAttributesDBM, DBM connection, String sessionKey) {
        super(storage, database, connectionKey);
        UM_Log.getLogger().trace();
        m_SessionAttributesDBM = sessionAttributesDBM;
        m_Server = null;
        m_Connection = connection;
        m_SessionType.setIsDBM();
        m_SessionKey = sessionKey;
    }

    /**
     * Server-only form: it passes a null database and connection key to the superclass, so
     * getDatabaseName returns null.
     */
    UM_SessionDBM(UM_Storage storage, UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM, DBM connection,
            String sessionKey) {
        super(storage, null, null);
        UM_Log.getLogger().trace();
        m_SessionAttributesDBM = sessionAttributesDBM;
        m_Server = server;
        m_Connection = connection;
        m_SessionType.setIsDBM();
        m_SessionKey = sessionKey;
    }

    public UM_SessionAttributesDBM getSessionAttributes() {
        UM_Log.getLogger().trace();
        return m_SessionAttributesDBM;
    }

    public DBM getConnection() {
        UM_Log.getLogger().trace();
        return m_Connection;
    }

    /**
     * Synchronized so that concurrent commands do not interleave on the shared connection or
     * overwrite m_Result mid-call. Both runtime and DBM failures are wrapped in UM_Exception, and
     * on failure m_Result keeps the previous reply.
     */
    public synchronized String execute(String command) throws UM_Exception {
        UM_Log.getLogger().trace();
        try {
            m_Result = m_Connection.cmd(command);
            return m_Result;
        } catch (RTEException e) {
            throw new UM_Exception(e);
        } catch (DBMException e) {
            throw new UM_Exception(e);
        }
    }

    /**
     * Returns the reply from the last successful execute, or null if execute has not yet
     * succeeded.
     */
    public String getResult() {
        UM_Log.getLogger().trace();
        return m_Result;
    }

    public String getServerName() {
        if (m_Server != null) {
            return m_Server.getName();
        }
        return getDatabase().getNodeName();
    }

    public String getDatabaseName() {
        if (getDatabase() == null) {
            return null;
        }
        return getDatabase().getName();
    }
}
