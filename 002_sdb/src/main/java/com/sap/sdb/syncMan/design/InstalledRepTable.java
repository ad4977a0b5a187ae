/*
 * Records the names of a replicated table's shadow, version and audit tables, all set once at
 * construction. Schema and table name are exposed only through toString.
 */
package com.sap.sdb.syncMan.design;

/**
 * A replicated table installed on a database, with its shadow, version and audit tables.
 */
public class InstalledRepTable {

	private String m_schema;
	private String m_name;
	private String m_shadowTable;
	private String m_versionTable;
	private String m_auditTable;

	public InstalledRepTable(String schema, String name, String shadowTable, String versionTable, String auditTable) {
		m_schema = schema;
		m_name = name;
		m_shadowTable = shadowTable;
		m_versionTable = versionTable;
		m_auditTable = auditTable;
	}

	public String getShadowTableName() {
		return m_shadowTable;
	}

	public String getVersionTableName() {
		return m_versionTable;
	}

	public String getAuditTableName() {
		return m_auditTable;
	}

	public String toString() {
		// For example, schema APP and name ORDERS give APP.ORDERS, unquoted, so this text is for
		// display and not for SQL.
		return m_schema + "." + m_name;
	}
}
