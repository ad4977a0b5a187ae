/*
 * Pairs one database entry with one connection key so that SQL sessions can be opened without
 * passing the key around. It picks the MaxDB or MinDB session call by checking the database's type
 * code before casting.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class UM_DatabaseSession
{
	private UM_DatabaseCommon m_Database;
	private UM_ConnectionKey m_ConnectionKey;
	private SdbLogger m_Logger;
	/*
	 * Constructor
	 */
	protected UM_DatabaseSession( SdbLogger logger , UM_DatabaseCommon database, UM_ConnectionKey conKey)
	{
		m_Logger = logger;
		m_Logger.trace();
		m_Database = database;
		m_ConnectionKey = conKey;
	}
	/*
	 * Get database
	 */
	public UM_DatabaseCommon getDatabase()
	{
		m_Logger.trace();
		return m_Database;
	}
	/*
	 * Get MaxDB database
	 */
	public UM_DatabaseMaxDB getDatabaseMaxDB()
	{
		m_Logger.trace();
		// The type code is checked before casting, so for a non-MaxDB database the caller gets
		// null rather than a cast failure.
		if(m_Database.getType() == UM_DatabaseCommon.TYPE_MAXDB )
		{
			return (UM_DatabaseMaxDB) m_Database;
		}
		else
		{
			return null;
		}
	}
	/*
	 * Get connection key
	 */
	public UM_ConnectionKey getConnectionKey()
	{
		m_Logger.trace();
		return m_ConnectionKey;
	}
	/*
	 * Get SQL Session
	 */
	public UM_SessionSQL getSessionSQL(UM_SessionAttributesSQL sessionAttributesSQL ) throws UM_Exception
	{
		m_Logger.trace();
		// Any type other than MaxDB and MinDB falls through to the final null, so callers must
		// handle a missing session.
		if(m_Database.getType() == UM_DatabaseCommon.TYPE_MAXDB )
		{
			return ((UM_DatabaseMaxDB)m_Database).getSessionSQL(m_ConnectionKey,sessionAttributesSQL);
		}
		else if(m_Database.getType() == UM_DatabaseCommon.TYPE_MINDB )
		{
			// The attributes argument is passed on to MinDB as well.
			return ((UM_DatabaseMinDB)m_Database).getSessionSQL(m_ConnectionKey,sessionAttributesSQL);
		}
		return null;
	}
}
