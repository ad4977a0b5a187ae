package com.sap.sdb.tools.usermanagement;

/**
 * Pairs a database with a connection key.
 */
public class UM_DatabaseSession {
	private UM_Database		m_Database;
	private UM_ConnectionKey	m_ConnectionKey;

	/**
	 * Constructor
	 * @param		database		The database.
	 * @param		connectionKey	Connection Key for sessions on this database.
	 */
	public UM_DatabaseSession( UM_Database database, UM_ConnectionKey connectionKey) {

		m_Database = database;
		m_ConnectionKey = connectionKey;
	}

	/**
	 * @return	The Database.
	 */
	public UM_Database getDatabase() {
		return m_Database;
	}

	/**
	 * @return	The Connection Key.
	 */
	public UM_ConnectionKey getConnectionKey() {
		return m_ConnectionKey;
	}

	/**
	 * Return an UM_SessionSQL object, representing a SQL session
	 * for this database with the enclosed ConnectionKey.
	 * @return		UM_SessionSQL	The session.
	 * @exception	UM_Exception
	 */
	public UM_SessionSQL getSessionSQL(UM_SessionAttributesSQL sessionAttributesSQL) throws UM_Exception {
		// A null attributes argument is passed through unchanged, giving the same result as
		// UM_Database.getSessionSQL(connectionKey).
		return m_Database.getSessionSQL(m_ConnectionKey,sessionAttributesSQL );
	}
}
