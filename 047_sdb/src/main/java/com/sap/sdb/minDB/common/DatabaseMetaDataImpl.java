/*
 * Answers JDBC metadata for one connection by forwarding each name, version, URL, user and
 * batch-support query to that connection or its driver, and reports no transaction support; the
 * other methods are left to its superclass or subclasses.
 */
package com.sap.sdb.minDB.common;

import java.sql.Connection;

public abstract class DatabaseMetaDataImpl extends DatabaseMetaDataDummy
{
	/**
	 * Held for the object's lifetime; the forwarding getters read through it at call time rather
	 * than caching values.
	 */
	private AnyConnectionImpl m_ownConnection;

	public DatabaseMetaDataImpl(AnyConnectionImpl connection)
	{
		m_ownConnection = connection;
	}
	public Connection getConnection() { return m_ownConnection; }
	public int getDatabaseMajorVersion() {
		return m_ownConnection.getDriver().getMajorVersion();
	}
	public int getDatabaseMinorVersion() {
		return m_ownConnection.getDriver().getMinorVersion();
	}
	public String getDatabaseProductName() {
		return m_ownConnection.getDriver().getProductName();
	}
	public String getDatabaseProductVersion() {
		return m_ownConnection.getDriver().getProductVersion();
	}
	public int getDefaultTransactionIsolation()
	{
		// no transactions control (no transactions, no transaction isolation).
		return Connection.TRANSACTION_NONE;
	}
	public int getDriverMajorVersion() {
		return m_ownConnection.getDriver().getMajorVersion();
	}
	public int getDriverMinorVersion() {
		return m_ownConnection.getDriver().getMinorVersion();
	}
	public String getDriverName() {
		return m_ownConnection.getDriver().getDriverName();
	}
	public String getDriverVersion() {
		return m_ownConnection.getDriver().getDriverVersion();
	}
	/**
	 * Database, driver and JDBC version numbers all come from the same driver getMajorVersion and
	 * getMinorVersion calls, so they always agree.
	 */
	public int getJDBCMajorVersion() {
		return m_ownConnection.getDriver().getMajorVersion();
	}
	public int getJDBCMinorVersion() {
		return m_ownConnection.getDriver().getMinorVersion();
	}
	public String getURL() { return m_ownConnection.getURL(); }
	public String getUserName() {
		return m_ownConnection.getUsername();
	}
	public boolean supportsBatchUpdates() {
		return m_ownConnection.supportsBatchUpdates();
	}
}
