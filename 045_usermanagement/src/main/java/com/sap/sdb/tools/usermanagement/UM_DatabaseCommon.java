/*
 * Represents a database entry in the user management storage. Creating, listing, assigning and
 * deleting its connection keys is delegated to IUM_Storage with this object as the parent, and
 * sessions are closed through the storage too. The node name is held as a separate object and
 * loaded lazily from storage. A set of cached default and last-failed connection keys is cleared
 * before most key operations and on refresh, so later lookups do not reuse old entries.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_DatabaseCommon extends UM_Object
{
	/**
	 * Values returned by getType; cloneDatabase chooses the concrete class from them.
	 */
	public static final int TYPE_MAXDB = 1;
	public static final int TYPE_MINDB = 2;
	public static final int TYPE_OTHER = 3;

	/**
	 * Set by the constructor or lazily by getNodeName; it stays null while loading fails.
	 */
	private UM_Object m_NodeName = null;

	/**
	 * Session cache fields; invalidateSessionCache resets all of them to null.
	 */
	UM_ConnectionKey m_DefaultConKeyDBM = null;
	UM_ConnectionKey m_DefaultConKeySYSDBA = null;
	UM_ConnectionKey m_DefaultConKeyReplication = null;

	UM_ConnectionKey m_LastFailedDBM = null;
	String m_LastFailedSQLKey = null;
	String m_LastFailedReplicationKey = null;
	String m_LastFailedSYSDBAKey = null;

	/**
	 * Registers the object with type id TYPE_ID_UM_DATABASE_MAXDB; a null node name object is
	 * loaded on first use.
	 */
	UM_DatabaseCommon( IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID databaseId, UM_Object nodeName, UM_Value databaseName, boolean isLink ) throws UM_Exception
	{
		super( storage, ownerId, parentId, databaseId, UM_ObjectType.TYPE_ID_UM_DATABASE_MAXDB, databaseName, isLink );
		m_Logger.trace();

		m_NodeName = nodeName;
	}

	UM_DatabaseCommon( IUM_Storage storage, UM_GUID parentId ) throws UM_Exception
	{
		super( storage, parentId );
		m_Logger.trace();
	}

	UM_DatabaseCommon( IUM_Storage storage ) throws UM_Exception
	{
		super( storage );
		m_Logger.trace();
	}

	public synchronized UM_DatabaseCommon cloneDatabase() throws UM_Exception
	{
		m_Logger.trace();

		// The node name is loaded first; if it cannot be loaded, the clone gets no node name.
		// The identifiers are copied byte-wise into new UM_GUID objects. The clone is of this
		// object's type; a MinDB clone reads its port and DQE flag from storage when asked.
		getNodeName();
		UM_Object newNodeName = m_NodeName != null ? m_NodeName.cloneObject() : null;
		UM_GUID newOwnerId = new UM_GUID( m_OwnerId.getBytes() );
		UM_GUID newParentId = new UM_GUID( super.getParentId().getBytes() );
		UM_GUID newId = new UM_GUID( super.getId().getBytes() );
		UM_Value newValue = new UM_Value( super.getValue().toString() );

		if ( getType() == TYPE_MAXDB )
			return new UM_DatabaseMaxDB( super.getStorage(), newOwnerId, newParentId, newId, newNodeName, newValue, m_IsLink );
		if ( getType() == TYPE_MINDB )
			return new UM_DatabaseMinDB( super.getStorage(), newOwnerId, newParentId, newId, newNodeName, newValue, null, null, m_IsLink );
		UM_DatabaseCommon newObject = new UM_DatabaseCommon( super.getStorage(), newOwnerId, newParentId, newId, newNodeName, newValue, m_IsLink );
		return newObject;
	}

	/**
	 * Stored with the fixed description "Test connection", whereas addConnectionKey(String) uses
	 * an empty description.
	 */
	public UM_ConnectionKey addTestConnectionKey(String name) throws UM_Exception
	{
	    m_Logger.trace();

	    return super.getStorage().addTestConnectionKey(this, new UM_Value(name), new UM_Value("Test connection"));
	}

	public UM_ConnectionKey addConnectionKey( String name ) throws UM_Exception
	{
		m_Logger.trace();

		return super.getStorage().addConnectionKey( this, new UM_Value( name ), new UM_Value( "" ) );
	}

	public void assignConnectionKey( UM_ConnectionKey connectionKey ) throws UM_Exception
	{
		m_Logger.trace();

		super.getStorage().assignConnectionKey( this, connectionKey );
	}

	public UM_ConnectionKey addConnectionKey( String name, String description ) throws UM_Exception
	{
		m_Logger.trace();

		return super.getStorage().addConnectionKey( this, new UM_Value( name ), new UM_Value( description ) );
	}

	/**
	 * Unlike the other key queries, this one leaves the session cache in place.
	 */
	public UM_ConnectionKeys getConnectionKeysNotAssigned() throws UM_Exception
	{
		m_Logger.trace();

		return super.getStorage().getConnectionKeysNotAssigned( this );
	}

	public UM_ConnectionKeys getConnectionKeysAssigned() throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().getConnectionKeysAssigned( this );
	}

	public UM_ConnectionKeys getConnectionKeysAssigned( String filter ) throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().getConnectionKeysAssigned( this, new UM_ValueFilter( filter ) );
	}

	public UM_ConnectionKeys getConnectionKeys() throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().getConnectionKeys(this);
	}

	public UM_ConnectionKeys getConnectionKeys( String filter ) throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().getConnectionKeys( this, new UM_ValueFilter( filter ) );
	}

	public UM_ConnectionKeys getConnectionKeys( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().getConnectionKeys( this, filter );
	}

	/**
	 * Passes a null filter to the storage and returns the number of keys the storage reports as
	 * deleted.
	 */
	public int deleteConnectionKeys() throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().deleteConnectionKeys( this, null );
	}

	public int deleteConnectionKeys( UM_ValueFilter filter ) throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().deleteConnectionKeys( this, filter );
	}

	/**
	 * Deletes only objects of the test connection key type whose value matches the filter;
	 * deleteConnectionKeys(String) does the same for ordinary keys.
	 */
	public int deleteTestConnectionKeys( String filter ) throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().deleteObjects(this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY_TEST, new UM_ValueFilter(filter));
	}

	public int deleteConnectionKeys( String filter ) throws UM_Exception
	{
		m_Logger.trace();

		invalidateSessionCache();

		return super.getStorage().deleteObjects( this, UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY, new UM_ValueFilter( filter ) );
	}

	/**
	 * Hands the session back through its own putConnection; no state of this database is changed.
	 */
	public void putSession( UM_Session session ) throws UM_Exception
	{
		m_Logger.trace();

		session.putConnection();
	}

	public void closeSessions() throws UM_Exception
	{
		m_Logger.trace();

		super.getStorage().closeConnections(this);
	}

	public void closeSessions( UM_ConnectionKey connectionKey ) throws UM_Exception
	{
		m_Logger.trace();

		super.getStorage().closeConnections( this, connectionKey );
	}

	/**
	 * Loads the node name once and keeps it. On a storage error the failure is only logged at
	 * debug level and "" is returned, leaving the field null so the next call tries again.
	 */
	public String getNodeName()
	{
		m_Logger.trace();

		if ( m_NodeName == null )
		{
			try
			{
				m_NodeName = super.getStorage().getProperty( this, UM_ObjectType.TYPE_ID_UM_NODE_NAME );
			}
			catch( UM_Exception e )
			{
				// Here we delegated the error handling to the user of the method.

				m_Logger.debug( "Can not determine node name", e );

				return "";
			}
		}

		return m_NodeName.getName();
	}

	public String getPhysicalName() throws UM_Exception
	{
		// Example: node "host1" and name "DB1" give "host1:DB1"; if the node name cannot be
		// loaded, the result begins with the colon.
		return getNodeName() + ":" + getName();
	}

	/**
	 * The base class provides no SQL session and returns null; isSessionTypeSQL likewise answers
	 * false.
	 */
	public UM_SessionSQL getSessionSQL( UM_ConnectionKey connectionKey ) throws UM_Exception
	{
		m_Logger.trace();

		return null;
	}

	public boolean isSessionTypeSQL( UM_ConnectionKey connectionKey) throws UM_Exception
	{
	    m_Logger.trace();

	    return false;
	}

	private void invalidateSessionCache()
	{
		m_Logger.trace();

		// Invalidate the session cache...

		m_DefaultConKeyDBM = null;
		m_DefaultConKeySYSDBA = null;
		m_DefaultConKeyReplication = null;

		m_LastFailedDBM = null;
		m_LastFailedSQLKey = null;
		m_LastFailedReplicationKey = null;
		m_LastFailedSYSDBAKey = null;
	}

	/**
	 * Base entries report TYPE_OTHER, so cloneDatabase builds a plain UM_DatabaseCommon for them.
	 */
	public int getType()
	{
		return TYPE_OTHER;
	}

	/**
	 * Updates the database object synchronously from the storage.
	 */
	@Override
	public void refresh() throws UM_Exception
	{
		m_Logger.trace();

		// Retrieve the refreshed object from the storage...
		UM_DatabaseCommon refreshedObject = (UM_DatabaseCommon)super.getStorage().getObjectById( m_Id );

		// Identity and value fields are copied from the freshly loaded object; the cast above
		// throws ClassCastException if storage returns another kind of object for this id.
		m_ParentId = refreshedObject.m_ParentId;
		m_OwnerId = refreshedObject.m_OwnerId;
		m_Id = refreshedObject.m_Id;
		m_TypeId = refreshedObject.m_TypeId;
		m_IsLink = refreshedObject.m_IsLink;
		m_RefId = refreshedObject.m_RefId;
		m_IntegrityType = refreshedObject.m_IntegrityType;
		m_Value = refreshedObject.m_Value;
		// The node name is cloned so this object does not share it with the loaded copy.
		m_NodeName = refreshedObject.m_NodeName != null ? refreshedObject.m_NodeName.cloneObject() : null;

		// Clears the cached default and last-failed keys once the copy is done.
		invalidateSessionCache();
	}

	/**
	 * Takes a UM_DatabaseCommon, so it overloads Object.equals; a call through an Object reference
	 * uses the inherited equals instead. Beyond the superclass check, the node names must match.
	 */
	public boolean equals( UM_DatabaseCommon database )
	{
		if ( !super.equals( database ) )
		{
			return false;
		}

		// Make sure both node names are loaded before comparing them
		this.getNodeName();
		database.getNodeName();

		// Two null node names count as equal; a name that could not be loaded on a side stays null
		// there.
		if ( m_NodeName == null ? database.m_NodeName != null : !m_NodeName.equals( database.m_NodeName ) )
		{
			return false;
		}

		return true;
	}
}
