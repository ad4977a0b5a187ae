/*
 * A mutable holder for the settings needed to reach a participant's database: host, database name,
 * SSL use and JDBC driver class. Values are stored exactly as given, with no validation and no
 * null checks.
 */
package com.sap.sdb.syncMan.design;

/**
 * Connection settings of a participant database: host, database, SSL and JDBC driver.
 */
public class ParticipantConfig {

	private String m_host;
	private String m_dataBase;
	private boolean m_useSSL;
	private String m_jdbcDriver;

	public ParticipantConfig(String host, String dataBase, boolean useSSL, String jdbcDriver) {
		m_host = host;
		m_dataBase = dataBase;
		m_useSSL = useSSL;
		m_jdbcDriver = jdbcDriver;
	}

	public String getHost() {
		return m_host;
	}

	public void setHost(String value) {
		m_host = value;
	}

	public String getDataBase() {
		return m_dataBase;
	}

	public void setDataBase(String value) {
		m_dataBase = value;
	}

	public boolean getUseSSL() {
		return m_useSSL;
	}

	public void setUseSSL(boolean value) {
		m_useSSL = value;
	}

	public String getJDBCDriver() {
		return m_jdbcDriver;
	}

	public void setJDBCDriver(String value) {
		m_jdbcDriver = value;
	}

	public String toString() {
		// Shows only host and database, e.g. dbhost and SALES give dbhost:SALES; the SSL flag and
		// driver are left out.
		return m_host + ":" + m_dataBase;
	}
}
