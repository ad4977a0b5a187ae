/*
 * Immutable record of one database as reported to the tools: its name, installation root, four
 * version parts kept as strings, and a state code taken from the DB_* constants. Callers read it
 * through getters, test isOnline, or log it via toString.
 */
package com.sap.sdb.tools.dbmprocess;

public class DatabaseInfo {

	public static final int  DB_OFFLINE = 0;
	public static final int  DB_ADMIN = 1;
	public static final int  DB_ONLINE = 2;
	public static final int  DB_UNKNOWN = 3;

	/**
	 * Names listed in the same order as the DB_* values, so a state code is also its index here,
	 * e.g. DB_ADMIN (1) maps to "DB_ADMIN".
	 */
	private static final String [] s_stateStrs = {
		"DB_OFFLINE", "DB_ADMIN", "DB_ONLINE", "DB_UNKNOWN"
	};

	private String m_dbName;
	private String	m_instRoot;
	private String	m_versionMajor;
	private String	m_versionMinor;
	private String	m_versionServicePack;
	private String	m_versionBuildNumber;
	/**
	 * Expected to be 0 to 3, since toString uses it directly as an array index.
	 */
	private int	m_dbState;


	public DatabaseInfo(String dbName, String instRoot, String versionMajor, String versionMinor, String versionServicePack, String versionBuildNumber, int dbState) {
		m_dbName = dbName;
		m_instRoot = instRoot;
		m_versionMajor = versionMajor;
		m_versionMinor = versionMinor;
		m_versionServicePack = versionServicePack;
		m_versionBuildNumber = versionBuildNumber;
		m_dbState = dbState;
	}

	public String getDbName() {
		return m_dbName;
	}

	public String getInstRoot() {
		return m_instRoot;
	}

	public String getVersionMajor() {
		return m_versionMajor;
	}

	public String getVersionMinor() {
		return m_versionMinor;
	}

	public String getVersionServicePack() {
		return m_versionServicePack;
	}

	public String getVersionBuildNumber() {
		return m_versionBuildNumber;
	}

	public int getDbState() {
		return m_dbState;
	}

	/**
	 * Only DB_ONLINE counts; DB_ADMIN, DB_OFFLINE and DB_UNKNOWN all return false.
	 */
	public boolean isOnline() {
		return m_dbState == DB_ONLINE;
	}

	@Override
	public String toString() {
		// For example state 2 ends the text with "DBState=DB_ONLINE".
		return "Name=" + m_dbName + ", InstRoot=" + m_instRoot +
		", VersionMajor=" + m_versionMajor + ", VersionMinor=" + m_versionMinor +
		", VersionServicepack=" + m_versionServicePack + ", VersionBuildnumber=" + m_versionBuildNumber +
		", DBState=" + DatabaseInfo.s_stateStrs[ m_dbState];
	}
}
