/*
 * Represents a MinDB-type database entry whose SQL sessions are opened by storage. It reports
 * every connection key as SQL-capable. The DQE flag and the port are property objects that either
 * come in through the constructor or are loaded from storage on first use and then kept.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_DatabaseMinDB extends UM_DatabaseCommon
{
	/**
	 * Null until the constructor sets it or isDQE loads it from storage.
	 */
	UM_Object m_IsDQE = null;
	UM_Object m_Port = null;

	UM_DatabaseMinDB( IUM_Storage database, UM_GUID OwnerId, UM_GUID ParentId, UM_GUID DatabaseId, UM_Object nodeName, UM_Value databaseName, UM_Object port,  UM_Object isDQE, boolean isLink ) throws UM_Exception
	{
		super(database, OwnerId, ParentId, DatabaseId, nodeName, databaseName, isLink );
		m_Logger.trace();
		m_IsDQE = isDQE;
		m_Port = port;
	}
	UM_DatabaseMinDB( IUM_Storage database) throws UM_Exception
	{
		super(database);
		m_Logger.trace();
	}
	/*
	 * Get SQL Session
	 */
	@Override
	public UM_SessionSQL getSessionSQL(UM_ConnectionKey conKey ) throws UM_Exception
	{
		m_Logger.trace();
		return getStorage().getSessionSQL(this,conKey,null);
	}
	/*
	 * Get SQL Session
	 */
	public UM_SessionSQL getSessionSQL(UM_ConnectionKey conKey,  UM_SessionAttributesSQL sessionAttributesSQL ) throws UM_Exception
	{
		m_Logger.trace();
		return getStorage().getSessionSQL(this,conKey, sessionAttributesSQL );
	}
	@Override
	public boolean isSessionTypeSQL(UM_ConnectionKey conKey) throws UM_Exception
	{
		m_Logger.trace();
		// No storage check is made; any key, including null, is reported as SQL-capable.
		return true;
	}
	@Override
	public int getType()
	{
		m_Logger.trace();
		return TYPE_MINDB;
	}
	
	public boolean isEmbedded() throws UM_Exception
	{
		m_Logger.trace();
		// Embedded only when the node name equals the literal marker exactly.
		if(getNodeName().equals( "<Embedded>" ))
		{
			return true;
		}
		return false;
	}
	public boolean isDQE() throws UM_Exception
	{
		m_Logger.trace();
		if(m_IsDQE == null)
		{
			// When the property is absent, the field stays null, so the next call queries storage
			// again.
			m_IsDQE = getStorage().getProperty(this,UM_ObjectType.TYPE_ID_UM_MINDB_IS_DQE);
			if(m_IsDQE == null)
			{
				return false;
			}
		}
		// Only the text "1" counts as true; for example "0" or "true" both give false.
		return m_IsDQE.m_Value.toString().equals( "1" );
	}
	public String getPort() throws UM_Exception
	{
		m_Logger.trace();
		if(m_Port == null)
		{
			m_Port = getStorage().getProperty(this,UM_ObjectType.TYPE_ID_UM_MINDB_PORT);
			if(m_Port == null)
			{
				// A missing port property yields an empty string, not null.
				return "";
			}
		}
		return m_Port.m_Value.toString();
	}
	public void updatePort( String newPort  ) throws UM_Exception
	{
		m_Logger.trace();
		if(m_Port == null)
		{
			m_Port = getStorage().getProperty(this,UM_ObjectType.TYPE_ID_UM_MINDB_PORT);
			if(m_Port == null)
			{
				// With no existing property, a new one is created and kept, so a later getPort
				// reads it without a storage lookup.
				m_Port = setProperty( UM_ObjectType.TYPE_ID_UM_MINDB_PORT , newPort);
				return;
			}
		}
		// An existing property, cached or just loaded, is updated in place.
		m_Port.updateValue( newPort );
	}
}
