/*
 * Opens a remote connection through JDBC's DriverManager from a driver class name, URL, user and
 * password given by the four setters. The base class's getConnection creates the connection lazily
 * by calling getNativeConnection and then caches it. Every setting must be non-null by then;
 * otherwise an SQLException with the connection error code is thrown before any driver class is
 * loaded.
 */
package com.sap.sdb.minDB.dataAccess.remote;

import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class RemoteJDBCDatasource extends RemoteAbstractDatasource implements
    DatabaseRemoteSource {

    private String m_url;
    private String m_user;
    private String m_password;
    private String m_driver;

    /**
     * Checks run in the order driver, user, password, URL, so only the first missing setting is
     * reported.
     */
    protected Connection getNativeConnection () throws SQLException {
        // check the contents of the connect properties
        if (m_driver == null)
            throw ErrorMsg
                .newSQLException(
                                 "JDBC driver name for remote JDBC connection is not set.",
                                 ErrorMsg.RC_CONNECTION_ERROR);
        if (m_user == null)
            throw ErrorMsg.newSQLException(
                                           "User name for remote JDBC connection is not set.",
                                           ErrorMsg.RC_CONNECTION_ERROR);
        if (m_password == null)
            throw ErrorMsg
                .newSQLException(
                                 "Password for remote JDBC connection is not set.",
                                 ErrorMsg.RC_CONNECTION_ERROR);
        if (m_url == null)
            throw ErrorMsg.newSQLException(
                                           "Connect URL for remote JDBC connection is not set.",
                                           ErrorMsg.RC_CONNECTION_ERROR);
        // load the JDBC driver
        try {
            // Loading the class by name lets the driver register itself with DriverManager. A
            // missing class becomes an SQLException that wraps the ClassNotFoundException.
            Class.forName (m_driver);
        }
        catch (ClassNotFoundException cnf) {
            throw ErrorMsg.newSQLException(cnf, ErrorMsg.RC_CONNECTION_ERROR);
        }
        // Now the driver should be initialized. Try to connect.
        return DriverManager.getConnection (m_url, m_user, m_password);
    }

    /**
     * Setters only store the value and nothing is validated until a connection is opened. Once the
     * base class holds a connection, it returns that one and later changes have no effect until
     * releaseConnection.
     */
    public void setDRIVER (String _jdbcDriver) {
        m_driver = _jdbcDriver;
    }

    public void setPASSWORD (String _pw) {
        m_password = _pw;
    }

    public void setURL (String _url) {
        m_url = _url;
    }

    public void setUSER (String _usr) {
        m_user = _usr;
    }
}
