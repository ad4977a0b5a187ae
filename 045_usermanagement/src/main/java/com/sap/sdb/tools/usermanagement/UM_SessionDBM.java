/*
 * Wraps a DBM connection from the powertoys library. It is built either for a MaxDB database, with
 * a connection key and no server, or for a server alone, with no database and no key. execute
 * sends a command, keeps the reply for getResult and wraps library errors in UM_Exception.
 * getServerName and getDatabaseName derive names from whichever of server or database was
 * supplied.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.dbtech.powertoys.DBM;
import com.sap.dbtech.powertoys.DBMException;
import com.sap.dbtech.rte.comm.RTEException;

public class UM_SessionDBM extends UM_Session {
    UM_SessionAttributesDBM     m_SessionAttributesDBM;
    UM_Server                   m_Server;
    private DBM                 m_Connection;
    private String              m_Result;

    /**
     * m_Server stays null here, so getServerName falls back to the node name of the database.
     */
    UM_SessionDBM(IUM_Storage storage, UM_DatabaseMaxDB database, UM_ConnectionKey connectionKey, UM_SessionAttributesDBM sessionAttributesDBM, DBM connection) {
        super(storage, database, connectionKey);
        m_Logger.trace();
        m_SessionAttributesDBM = sessionAttributesDBM;
        m_Server = null;
        m_Connection = connection;
        m_SessionType.setIsDBM();
    }

    UM_SessionDBM(IUM_Storage storage, UM_Server server, UM_SessionAttributesDBM sessionAttributesDBM, DBM connection) {
        // A null database makes the inherited putConnection return early and getDatabaseName
        // return null.
        super(storage, null, null);
        m_Logger.trace();
        m_SessionAttributesDBM = sessionAttributesDBM;
        m_Server = server;
        m_Connection = connection;
        m_SessionType.setIsDBM();
    }

    /**
     * Gets the session attributes of the session.
     * @return the session attributes
     */
    public UM_SessionAttributesDBM getSessionAttributes() {
        m_Logger.trace();
        return m_SessionAttributesDBM;
    }

    public com.sap.dbtech.powertoys.DBM getConnection() {
        m_Logger.trace();
        return  m_Connection;
    }

    /**
     * The method is synchronized, so commands on one session run one at a time; if the command
     * fails, m_Result keeps the previous reply.
     */
    public synchronized String execute(String command) throws UM_Exception {
        m_Logger.trace();
        try {
            m_Result = m_Connection.cmd(command);
        } catch (RTEException e) {
            throw new UM_Exception(e);
        } catch (DBMException e) {
            throw new UM_Exception(e);
        }
        return m_Result;
    }

    /**
     * Returns the reply to the last successful execute, or null before the first one.
     */
    public String getResult() {
        m_Logger.trace();
        return m_Result;
    }

    /**
     * Needs either a server or a database; the server takes priority when both are present.
     */
    public String getServerName() {
        if (m_Server != null) {
            return m_Server.getName();
        } else {
            return getDatabase().getNodeName();
        }
    }
    public String getDatabaseName() {
        if (getDatabase() != null) {
            return getDatabase().getName();
        } else {
            return null;
        }
    }
}
