/*
 * Answers JDBC metadata questions about the product, the driver, the URL, the user and batch
 * support by asking the connection given to the constructor, or that connection's driver. The
 * class is abstract, and everything not overridden here is inherited from DatabaseMetaDataDummy.
 */
package com.sap.sdb.minDB.common;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class DatabaseMetaDataImpl extends DatabaseMetaDataDummy {

    /**
     * Set once in the constructor and used by every getter below, so a null connection makes each
     * of them fail with a NullPointerException.
     */
    private AnyConnectionImpl m_ownConnection;

    public DatabaseMetaDataImpl(AnyConnectionImpl ac) {
        m_ownConnection = ac;
    }

    /**
     * Returns the owning connection object itself, typed as java.sql.Connection.
     */
    public Connection getConnection() {
        return m_ownConnection;
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return m_ownConnection.getDriver().getMajorVersion();
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return m_ownConnection.getDriver().getMinorVersion();
    }

    public String getDatabaseProductName() throws SQLException {
        return m_ownConnection.getDriver().getProductName();
    }

    public String getDatabaseProductVersion() throws SQLException {
        return m_ownConnection.getDriver().getVersion();
    }

    public String getDriverName() throws SQLException {
        return m_ownConnection.getDriver().getDriverName();
    }

    /**
     * Reads the same getVersion() value as getDatabaseProductVersion, so the two methods return
     * equal strings.
     */
    public String getDriverVersion() throws SQLException {
        return m_ownConnection.getDriver().getVersion();
    }

    public String getURL() {
        return m_ownConnection.getURL();
    }

    public String getUserName() {
        return m_ownConnection.getUsername();
    }

    public boolean supportsBatchUpdates() {
        return m_ownConnection.supportsBatchUpdates();
    }
}
