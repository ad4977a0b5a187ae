package com.sap.sdb.tools.usermanagement;

/**
 * This class represents a database object.
 */
public class UM_Database extends UM_Object {

	/**
	 * The node name of this database.
	 */
	private UM_Object	m_NodeName 					= null;

	/**
	 * The default DBM connection key.
	 */
	private UM_ConnectionKey	m_DefaultConKeyDBM		= null;

	/**
	 * The default SYSDBA connection key.
	 */
	private UM_ConnectionKey	m_DefaultConKeySYSDBA	= null;

	/**
	 * The default REPLICATION connection key.
	 */
	private UM_ConnectionKey m_DefaultConKeyReplication = null;

	/**
	 * Creates a database object and stores its node name property.
	 * @param		storage	The storage.
	 * @param		ownerId	The owner identifier.
	 * @param		parentId	The parent identifier.
	 * @param		databaseId	The database identifier.
	 * @param		nodeName	The node name of the database to create.
	 * @param		databaseName	The database name to create.
	 * @exception	UM_Exception
	 */
	public UM_Database( UM_Storage	storage,
					UM_GUID			ownerId,
					UM_GUID			parentId,
					UM_GUID			databaseId,
					UM_Value		nodeName,
					UM_Value		databaseName)
	throws UM_Exception {

		super ( storage, ownerId, parentId, databaseId, UM_Usermanagement.getObjectTypeId("UM_DATABASE"),
			databaseName);
			UM_Log.getLogger().trace();

		// The node name is stored as a property in the storage and its result cached.
		// getNodeName() then never needs a storage read for objects created through this
		// constructor.
		m_NodeName = super.getStorage().setProperty( this, UM_Usermanagement.getObjectTypeId("UM_NODE_NAME"),
			nodeName);
	}

	/**
	 * Creates an empty database object.
	 * @param		storage	The storage.
	 * @param		parentId	The parent identifier.
	 * @exception	UM_Exception
	 */
	UM_Database( UM_Storage	storage,
				UM_GUID		parentId)
	throws UM_Exception {

		// No node name is set here, so m_NodeName stays null until getNodeName() loads it from the
		// storage.
		super ( storage, parentId);
		UM_Log.getLogger().trace();
	}

	/**
	 * Creates an empty database object.
	 * @param		storage	The storage.
	 * @exception	UM_Exception
	 */
	UM_Database(	UM_Storage storage)
	throws UM_Exception {

		// m_NodeName stays null here as well, and is loaded on first use by getNodeName().
		super( storage);
		UM_Log.getLogger().trace();
	}

	/**
	 * Clone a database object.
	 * @return	UM_Database
	 * @exception	UM_Exception
	 */
	public synchronized
	UM_Database cloneDatabase()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// The clone goes through the public constructor, so the node name property is written to
		// the storage again for the same database id. If the node name cannot be read, the
		// UM_Exception is passed on and nothing is written. The GUIDs are rebuilt from their bytes
		// rather than shared.
		if ( m_NodeName == null) {
			m_NodeName = super.getStorage().getProperty( this, UM_Usermanagement.getObjectTypeId ( "UM_NODE_NAME"));
		}
		UM_Database newObject= new UM_Database ( super.getStorage(),
							new UM_GUID(m_OwnerId.getBytes()),
							new UM_GUID(super.getParentId().getBytes()),
						  	new UM_GUID(super.getId().getBytes()), 
							new UM_Value(getNodeName()), 
							new UM_Value(super.getValue().toString()));
		
		return newObject;
	}

	/**
	 * Adds a DBFS Connection Key.
	 * @param		name	Name of the DBFS Connection Key to be added.
	 * @return		UM_ConnectionKey		A usermanagement connection key object.
	 * @exception	UM_Exception
	 */
 	public UM_ConnectionKey
 	addConnectionKey( String name)
 	throws UM_Exception {

		UM_Log.getLogger().trace();

 		// Without a description argument, the key is stored with an empty description value.
 		return( super.getStorage().addConnectionKey( this, new UM_Value (name), new UM_Value("")));
 	}

	/**
	 * Adds a DBFS Connection Key.
	 * @param		name	Name of the DBFS Connection Key to be added.
	 * @param		description	The description
	 * @return		UM_ConnectionKey		A usermanagement connection key object.
	 * @exception	UM_Exception
	 */
 	public UM_ConnectionKey
 	addConnectionKey( String name, String description)
 	throws UM_Exception {

		UM_Log.getLogger().trace();

 		return( super.getStorage().addConnectionKey( this, new UM_Value (name), new UM_Value( description)));
 	}

	/**
	 * Returns a list of DBFS connection keys of this database which
	 * are not assigned. The list type is UM_ConnectionKeys.
	 * @return		UM_ConnectionKeys	The connection keys.
	 * @exception	UM_Exception
	 */
	public UM_ConnectionKeys
	getConnectionKeysNotAssigned()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getConnectionKeysNotAssigned( this));
	}

	/**
	 * Returns a list of DBFS connection keys of this database which
	 * are assigned. The list type is UM_ConnectionKeys.
	 * @return		UM_ConnectionKeys	The connection keys.
	 * @exception	UM_Exception
	 */
	public UM_ConnectionKeys
	getConnectionKeysAssigned()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getConnectionKeysAssigned( this));
	}

	/**
	 * Returns a list of assigned DBFS connection keys of this database.
	 * The list type is UM_ConnectionKeys. The list contains only the keys filtered
	 * by the value expression.
	 * @param		filter	The value expression.
	 * @return		UM_ConnectionKeys	The connection keys.
	 * @exception	UM_Exception
	 */
	public UM_ConnectionKeys
	getConnectionKeysAssigned( String filter)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getConnectionKeysAssigned( this, new UM_ValueFilter ( filter)));
	}

	/**
	 * Returns a list of DBFS connection keys which are defined
	 * for this database. The list type is UM_ConnectionKeys.
	 * @return		UM_ConnectionKeys	The connection keys.
	 * @exception	UM_Exception
	 */
	public UM_ConnectionKeys
	getConnectionKeys()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getConnectionKeys( this));
	}

	/**
	 * Returns a list of DBFS connection keys which are defined for this database.
	 * The list type is UM_ConnectionKeys. The list contains only the keys filtered
	 * by the value expression.
	 * @param		filter	The value expression.
	 * @return		UM_ConnectionKeys	The connection keys.
	 * @exception	UM_Exception
	 */
	public UM_ConnectionKeys
	getConnectionKeys( String filter)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getConnectionKeys( this, new UM_ValueFilter( filter)));
	}

	/**
	 * Returns a list of DBFS connection keys which are defined for this database.
	 * The list type is UM_ConnectionKeys. The list contains only the keys filtered
	 * by the value filter.
	 * @param		filter	The value filter.
	 * @return		UM_ConnectionKeys	The connection keys.
	 * @exception	UM_Exception
	 */
	public UM_ConnectionKeys
	getConnectionKeys( UM_ValueFilter filter)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getConnectionKeys( this, filter));
	}

	/**
	 * Delete all connection keys.
	 * @return		int		The number of deleted connection keys.
	 * @exception	UM_Exception
	 */
	public int
 	deleteConnectionKeys()
 	throws UM_Exception {

 		UM_Log.getLogger().trace();

 		return( super.getStorage().deleteObjects( this, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY")));
 	}

	/**
	 * Delete connection keys filtered by filter.
	 * @return		int			Number of deleted connection keys.
	 * @exception	UM_Exception
	 */
	public int
 	deleteConnectionKeys( UM_ValueFilter filter)
 	throws UM_Exception {

 		UM_Log.getLogger().trace();

 		return( super.getStorage().deleteObjects( this, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"),
 			filter));
 	}

	/**
	 * Delete connection keys filtered by filter string.
	 * @return		int			Number of deleted connection keys.
	 * @exception	UM_Exception
	 */
	public int
 	deleteConnectionKeys( String filter)
 	throws UM_Exception {

 		UM_Log.getLogger().trace();

 		return( super.getStorage().deleteObjects( this, UM_Usermanagement.getObjectTypeId("UM_CONNECTION_KEY"),
 			new UM_ValueFilter( filter)));
 	}

	/**
	 * Puts back the connection of a session which was created previously with
	 * getSession*() methods.
	 * @param		session				The UM session.
	 * @return		void
	 * @exception	UM_Exception
	 * @see			getSessionRepository
	 * @see			getSessionSQL
	 * @see			getSessionDBM
	 * @see			getSessionReplication
	 * @see			getSessionSYSDBA
	 */
	public void
	putSession( UM_Session session)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// Only the session is used here. The connection is handed back through the session itself,
		// whichever database it came from.
		session.putConnection();
	}

	/**
	 * Checks if the specified DBFS Connection Key leads to a DBM Server session or not.
	 * @param		connectionKey
	 * @return		true=DBMSession
	 * @exception	UM_Exception
	 */
	public boolean isSessionTypeDBM( UM_ConnectionKey connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// The third argument is always null from this method.
		return super.getStorage().isSessionTypeDBM( this, connectionKey, null);
	}

	/**
	 * Checks if the specified DBFS Connection Key leads to a SYSDBA session.
	 * @param		connectionKey
	 * @return		true=SYSDBA
	 * @exception	UM_Exception
	 */
	public boolean isSessionTypeSYSDBA( UM_ConnectionKey connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return super.getStorage().isSessionTypeSYSDBA( this, connectionKey);
	}

	/**
	 * Checks if the specified DBFS Connection Key leads to a replication session or not.
	 * @param		connectionKey
	 * @return		true=ReplicationSession
	 * @exception	UM_Exception
	 */
	public boolean isSessionTypeReplication( UM_ConnectionKey connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return super.getStorage().isSessionTypeReplication( this, connectionKey);
	}

	/**
	 * Return an UM_SessionSQL object, representing a SQL session
	 * for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @param		sessionAttributesSQL	SQL session attributes
	 * @return		UM_SessionSQL
	 * @exception	UM_Exception
	 */
	public UM_SessionSQL
	getSessionSQL( 	UM_ConnectionKey		connectionKey,
					UM_SessionAttributesSQL	sessionAttributesSQL)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionSQL( this, connectionKey, sessionAttributesSQL));
	}

	/**
	 * Return an UM_SessionSQL object, representing a SQL session
	 * for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @return		UM_SessionSQL
	 * @exception	UM_Exception
	 */
	public UM_SessionSQL
	getSessionSQL( UM_ConnectionKey	connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// Null attributes are passed on, which leaves the choice of session attributes to the
		// storage.
		return( super.getStorage().getSessionSQL( this, connectionKey, null));
	}

	/**
	 * Return an UM_SessionSQL object, representing a SQL session
	 * for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @param		autoCommit	The default value for the AUTOCOMMIT attribute.
	 * @param		sqlMode		The default value for the SQLMODE attribute.
	 * @param		isoLevel	The default value for the ISOLATION attribute.
	 * @return		UM_SessionSQL	The session.
	 * @exception	UM_Exception
	 */
	public UM_SessionSQL
	getSessionSQL( 	UM_ConnectionKey	connectionKey,
						String 				autoCommit,
						String  			sqlMode,
						String				isoLevel)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// The attributes object is created fresh on every call, so values set here do not carry
		// over to other sessions.
		UM_SessionAttributesSQL	sessionAttributesSQL = new UM_SessionAttributesSQL();

		sessionAttributesSQL.setAutocommit	( autoCommit);
		sessionAttributesSQL.setIsolation	( isoLevel);
		sessionAttributesSQL.setSqlMode		( sqlMode);

		return( super.getStorage().getSessionSQL( this, connectionKey, sessionAttributesSQL));
	}

	/**
	 * Return an UM_SessionReplication object, representing
	 * a REPLICATION SQL session for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @return		UM_SessionReplication
	 * @exception	UM_Exception
	 */
	public UM_SessionReplication
	getSessionReplication( UM_ConnectionKey				connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionReplication( this, connectionKey, null));
	}

	/**
	 * Return an UM_SessionReplication object, representing
	 * a REPLICATION SQL session for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @param		sessionAttributes	Attributes for the session.
	 * @return		UM_SessionReplication
	 * @exception	UM_Exception
	 */
	public UM_SessionReplication
	getSessionReplication( UM_ConnectionKey				connectionKey,
			UM_SessionAttributesSQL		sessionAttributes)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionReplication( this, connectionKey, sessionAttributes));
	}

	/**
	 * Return an UM_SessionDBM object, representing
	 * a DBM session for this database with the UM_ConnectionKey and default attributes.
	 * @param		connectionKey	The connection key.
	 * @return		UM_SessionDBM	The session.
	 * @exception	UM_Exception
	 */
	public UM_SessionDBM
	getSessionDBM( UM_ConnectionKey	connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionDBM( this, connectionKey, null));
	}

	/**
	 * Return an UM_SessionDBM object, representing
	 * a DBM session for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @param		sessionAttributesDBM	Attributes for the session.
	 * @return		UM_SessionDBM
	 * @exception	UM_Exception
	 */
	public UM_SessionDBM
	getSessionDBM( 	UM_ConnectionKey			connectionKey,
						UM_SessionAttributesDBM		sessionAttributesDBM)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionDBM( this, connectionKey, sessionAttributesDBM));
	}

	/**
	 * Return an UM_SessionRepository object, representing
	 * a Repository session for this database.
	 * @param		schemaName	The schema name.
	 * @return		UM_SessionRepository
	 * @exception	UM_Exception
	 */
	public UM_SessionRepository
	getSessionRepository( String				schemaName)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionRepository( this, schemaName));
	}

	/**
	 * Return an UM_SessionSQL object, representing
	 * a SYSDBA session for this database with the UM_ConnectionKey.
	 * @param		connectionKey	The connection key.
	 * @return		UM_SessionSQL	The session
	 * @exception	UM_Exception
	 */
	public UM_SessionSQL
	getSessionSYSDBA( UM_ConnectionKey	connectionKey)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		return( super.getStorage().getSessionSYSDBA( this, connectionKey));
	}


	/**
	 * Return an UM_SessionSQL object, representing
	 * a SYSDBA session for this database with the default SYSDBA connection key.
	 * @return		UM_SessionSQL
	 * @exception	UM_Exception
	 */
	public UM_SessionSQL
	getSessionSYSDBA()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// The default SYSDBA key is looked up once and then reused for the lifetime of this
		// object. A lookup that finds nothing is not cached, so the storage is asked again on the
		// next call.
		if ( m_DefaultConKeySYSDBA == null) {
			m_DefaultConKeySYSDBA = super.getStorage().getConnectionKeySYSDBA( this);
		}

		// If there is still no key after the lookup, the call fails with ERR_UM_CONNECT instead of
		// passing null to getSessionSYSDBA(UM_ConnectionKey).
		if ( m_DefaultConKeySYSDBA == null) {
			UM_Log.getLogger().error("No SYSDBA session available");
			throw new UM_Exception ( UM_Exception.ERR_UM_CONNECT);
		}

		return( getSessionSYSDBA( m_DefaultConKeySYSDBA));
	}


	/**
	 * Return an UM_SessionReplication object, representing
	 * a REPLICATION session for this database with the default REPLICATION connection key.
	 * @param		sessionAttributes	Attributes for the session.
	 * @return		UM_SessionReplication
	 * @exception	UM_Exception
	 */
	public UM_SessionReplication
	getSessionReplication( UM_SessionAttributesSQL sessionAttributes)
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// This has the same caching rule as the SYSDBA key: it is stored after the first
		// successful lookup, and a null result is retried on every call.
		if ( m_DefaultConKeyReplication == null) {
			m_DefaultConKeyReplication = super.getStorage().getConnectionKeyReplication( this);
		}

		if ( m_DefaultConKeyReplication == null) {
			UM_Log.getLogger().error("No replication session available");
			throw new UM_Exception ( UM_Exception.ERR_UM_CONNECT);
		}

		return( getSessionReplication( m_DefaultConKeyReplication, sessionAttributes));
	}


	/**
	 * Return an UM_SessionReplication object, representing
	 * a REPLICATION SQL session for this database with the default REPLICATION connection key.
	 * @return		UM_SessionReplication
	 * @exception	UM_Exception
	 */
	public UM_SessionReplication
	getSessionReplication()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// The cast is required because a bare null would match both
		// getSessionReplication(UM_ConnectionKey) and
		// getSessionReplication(UM_SessionAttributesSQL), so the call would not compile. The cast
		// selects the default-key overload.
		return getSessionReplication( (UM_SessionAttributesSQL) null);
	}


	/**
	 * Return an UM_SessionDBM object, representing
	 * a DBM session for this database with the default DBM connection key.
	 * @return		UM_SessionDBM
	 * @exception	UM_Exception
	 */
	public UM_SessionDBM
	getSessionDBM()
	throws UM_Exception {

		UM_Log.getLogger().trace();

		// This has the same caching rule as the SYSDBA key: a found DBM key is kept, and a missing
		// one is looked up again next time.
		if ( m_DefaultConKeyDBM == null) {
			m_DefaultConKeyDBM = super.getStorage().getConnectionKeyDBM( this);
		}


		// Without a DBM key the call fails with ERR_UM_CONNECT rather than opening a session with
		// a null key.
		if ( m_DefaultConKeyDBM == null) {
			UM_Log.getLogger().error("No DBM session available");
			throw new UM_Exception ( UM_Exception.ERR_UM_CONNECT);
		}

		return( getSessionDBM( m_DefaultConKeyDBM));
	}

	/**
	 * The node name of this object. This is the value of the object property NODE_NAME.
	 * @return		String  The node name, or an empty string if it can not be determined.
	 */
	public String
	getNodeName() {

		UM_Log.getLogger().trace();

		// The node name is read from storage lazily and then cached. On UM_Exception the field
		// stays null, so each later call tries the lookup again, and the empty string returned is
		// not cached.
		if ( m_NodeName == null) {
			try {
				m_NodeName = super.getStorage().getProperty( this, UM_Usermanagement.getObjectTypeId ( "UM_NODE_NAME"));
			} catch ( UM_Exception e){
				UM_Log.getLogger().error("Can not determine node name", e);
				return("");
			}
		}

		return( m_NodeName.toString());
	}

	/**
	 * The physical name of this object. This is the value of the object property NODE_NAME:DB_NAME.
	 * @return		String  The physical name for this object.
	 */
	public String
	getPhysicalName()
	throws UM_Exception {

		// Example: node name "host1" and name "DB1" give "host1:DB1". If the node name cannot be
		// determined, the result starts with ":".
		return( (new StringBuffer())
		 .append(getNodeName())
		 .append(":")
		 .append(getName())
		 .toString()
		 );
	}
}
