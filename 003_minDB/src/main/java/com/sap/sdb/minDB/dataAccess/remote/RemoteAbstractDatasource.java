package com.sap.sdb.minDB.dataAccess.remote;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class RemoteAbstractDatasource implements
    DatabaseRemoteSource {
    // declaration of native (operating system) connection
    private Connection m_conn = null;

    protected void finalize () throws Throwable {
        releaseConnection ();
    }

    /**
     * Opens the connection lazily through getNativeConnection. It then returns the same object
     * until releaseConnection.
     */
    public Connection getConnection () throws SQLException {
        // connect to native data source not already open
        if (m_conn != null) // if the connection is already established
            return m_conn;
        m_conn = getNativeConnection ();
        return m_conn;
    }

    /**
     * Creates an (native) SQL connection to a Remote Datasource. This method is
     * called the 1st time only (lazy link).
     */
    protected abstract Connection getNativeConnection ()
        throws SQLException;

    /**
     * If close throws, m_conn keeps the old connection. After a normal release, the next
     * getConnection opens a new one.
     */
    public void releaseConnection () throws SQLException {
        // disconnect the root connection
        if (m_conn != null)
            m_conn.close ();
        m_conn = null;
    }
}
