/*
 * Represents a connection key object in user management storage, carrying the user name, password,
 * descriptions and type of a stored connection. Several getters load a named property from the
 * storage on first use and cache it in a field, so later storage changes are only seen once that
 * cache is cleared, as setConnectionParameter does for the basic user name. Writes such as
 * setConnectionParameter, setReplaceWithDatabaseName and update go straight to the storage.
 * Lookups of name, user name and value log a failure and return null rather than throwing.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_ConnectionKey extends UM_Object{
	
	/**
	 * Display names of the key kinds, listed in the same order as the TYPE_ codes below.
	 */
	public final static String	NAME_UNDEFINED					= "Undefined";
	public final static String	NAME_DBM						= "DBM";
	public final static String	NAME_SYSDBA						= "SYSDBA";
	public final static String	NAME_REPLICATION				= "Replication";
	public final static String	NAME_DEFAULT_SQL				= "Default SQL";
	public final static String	NAME_SQL						= "SQL";
	public final static String	NAME_REPOSITORY					= "Repository";
	
	final static int			TYPE_UNDEFINED					= 0;
	final static int			TYPE_DBM						= 1;
	final static int			TYPE_SYSDBA						= 2;
	final static int			TYPE_REPLICATION				= 3;
	final static int			TYPE_DEFAULT_SQL				= 4;
	final static int			TYPE_SQL						= 5;
	final static int			TYPE_REPOSITORY					= 6;

	// connection key specific values
	UM_Object		m_Description					= null;
	String			m_AliasName						= null;
	String			m_UserName						= null;
	String			m_BasicUserName					= null;
	UM_Object		m_UserPassword					= null;
	UM_Object		m_ConnectionKeyType				= null;
	UM_Object		m_ConnectionDescription			= null;
	UM_SessionType	m_SessionType					= null;
	UM_Object		m_UsedBy						= null;
	boolean			m_ReplaceWithDatabaseName		= false;

	// values
	UM_Value		m_ReplacedValue					= null;
	UM_Value		m_ReplacedName					= null;	

	UM_ConnectionKey( 	
		IUM_Storage 	storage 				,
		UM_GUID 		ownerId 				,
		UM_GUID 		parentId 				,
		UM_GUID 		connectionKeyId	 		,
		UM_Value 		connectionKeyName	 	,
 		boolean			isLink )	throws UM_Exception{
		
		super( storage ,ownerId,parentId,connectionKeyId,
				UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY,connectionKeyName,isLink);
		m_Logger.trace();
	}

	/**
	 * Takes type and description directly, so getDescription can answer without asking the
	 * storage.
	 */
	UM_ConnectionKey(
		IUM_Storage 	storage  				,
		UM_GUID		 	ownerId 				,
		UM_GUID			parentId 				,
		UM_GUID			connectionKeyId 		,
		UM_Value 		connectionKeyName	 	,
		UM_Object 		connectionKeyType		,
		UM_Object 		connectionKeyDescription,
 		boolean			isLink)				throws UM_Exception{
		
		super( storage,ownerId,parentId,connectionKeyId,
				UM_ObjectType.TYPE_ID_UM_CONNECTION_KEY,connectionKeyName,isLink);
		m_Logger.trace();
		m_ConnectionKeyType 	= connectionKeyType;
		m_Description			= connectionKeyDescription;
	}

	/**
	 * Creates a key known only by its parent, with the object that uses it and the flag for
	 * replacing it with the database name.
	 */
	UM_ConnectionKey(	
		IUM_Storage 	storage 		 ,
		UM_GUID			parentId 		 ,
		UM_Object		usedBy 			 ,
		boolean			replaceWithDatabaseName ) throws UM_Exception{
		
		super( storage, parentId );
		m_Logger.trace();
		m_UsedBy						= usedBy;
		m_ReplaceWithDatabaseName		= replaceWithDatabaseName;
	}
	
	UM_ConnectionKey( IUM_Storage storage )		throws UM_Exception{
		
		super( storage );
		m_Logger.trace();
	}
	
	/**
	 * Copies the GUIDs into new instances and clones the held objects; the replace flag, usedBy,
	 * session type and cached value are not copied, so the copy starts with their defaults.
	 */
	public synchronized UM_ConnectionKey cloneConnectionKey() throws UM_Exception{

		m_Logger.trace();
		UM_Object					newObject				= null;
		UM_Object					newConnectionKeyType	= null;

		if ( m_Description != null ){
			newObject		= m_Description.cloneObject();
		}
		if ( m_ConnectionKeyType != null ){
			newConnectionKeyType	= m_ConnectionKeyType.cloneObject();
		}

		UM_ConnectionKey		newConnectionKey	= new UM_ConnectionKey(
								super.getStorage(),
								new UM_GUID( m_OwnerId.getBytes() ),
								new UM_GUID( super.getParentId().getBytes() ),
								new UM_GUID( super.getId().getBytes()),
								new UM_Value( super.getValue().toString() ),
								newConnectionKeyType,
								newObject,
								m_IsLink );

		if ( m_UserName != null)
			newConnectionKey.m_UserName					= m_UserName;
		if ( m_BasicUserName != null)
			newConnectionKey.m_BasicUserName			= m_BasicUserName;
		if ( m_UserPassword != null )
			newConnectionKey.m_UserPassword				= m_UserPassword.cloneObject();
		if ( m_ConnectionDescription != null )
			newConnectionKey.m_ConnectionDescription	= m_ConnectionDescription.cloneObject();
		
		return newConnectionKey;
	}

	/**
	 * When the storage returns no description the field stays null, so the next call asks the
	 * storage again.
	 */
	public String getDescription() throws UM_Exception{
		m_Logger.trace();
		if ( m_Description == null ){

			m_Description = super.getStorage().getProperty( this , "UM_CONNECTION_KEY_DESCRIPTION" );
		}

		return UM_Utils.toString( m_Description );
	}

	/**
	 * Same as the three-argument form with an empty description.
	 */
	public void setConnectionParameter(String userName,
									   String userPassword )	throws UM_Exception{

		m_Logger.trace();
		setConnectionParameter( userName, userPassword, "" );
	}

	public void setConnectionParameter(String userName,
	                                   String userPassword,
	                                   String description )		throws UM_Exception{

		m_Logger.trace();
		// Storage performs the write. The cached basic user name is dropped, so the next read
		// loads the new one.
		super.getStorage().setConnectionParameter( this, userName, userPassword, description );
		m_BasicUserName = null;
	}

	/**
	 * After the first call the cached alias is returned, so later changes from the storage's
	 * getConnectionKeyName are not seen here.
	 */
	@Override
	public UM_Value getValue(){
		
		m_Logger.trace();
		 try	
		 {
			if ( m_ReplacedValue == null )
			  m_ReplacedValue = new UM_Value(getName()); 
			return m_ReplacedValue;
		 }
		 catch ( UM_Exception e ){
		 
			m_Logger.error( "Get connection key alias failed", e );
		 	return null;
		}
	}
	
	/**
	 * Asks the storage on every call; getBasicName returns the name held by the base object
	 * instead.
	 */
	@Override
	public String getName(){
		
		m_Logger.trace();
		 try {
			 return super.getStorage().getConnectionKeyName( this ); 
		 }
		 catch ( UM_Exception e ){
		 
			m_Logger.error( "Get connection key alias failed", e );
		 	return null;
		}
	}

	public String getBasicName(){

		m_Logger.trace();
		return super.getName();
	}

	public String getUserName() throws UM_Exception{
		
		m_Logger.trace();
		try{
			return super.getStorage().getConnectionKeyUserName( this );
		}
		catch ( UM_Exception e ){
		
			m_Logger.error( "Get connection key user name failed", e );
		 	return null;
		}
	}

	/**
	 * Takes the name of the UM_CONNECTION_PARAMETER_NAME property object; if it is absent the
	 * field stays null and the next call queries again.
	 */
	public String getBasicUserName() throws UM_Exception{

		m_Logger.trace();
		if ( m_BasicUserName == null ){

			UM_Object umUserName = super.getStorage().getProperty( this, "UM_CONNECTION_PARAMETER_NAME" );
			if ( umUserName != null ){
				m_BasicUserName = umUserName.getName();
			}
		}

		return UM_Utils.toString( m_BasicUserName );
	}

	/**
	 * Returns the flag set by the constructor or by the setter below; it is not read from storage.
	 */
	public boolean getReplaceWithDatabaseName() throws UM_Exception{

		m_Logger.trace();
		return m_ReplaceWithDatabaseName;	
	}

	/**
	 * True writes the property with "1" and false deletes it; the field changes only after the
	 * storage call returns, so an exception leaves the old value.
	 */
	public void setReplaceWithDatabaseName( boolean replaceWithDatabaseName ) throws UM_Exception{

		m_Logger.trace();
		if ( replaceWithDatabaseName ){
			
			super.getStorage().setProperty( this , "UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME", "1" );
			m_ReplaceWithDatabaseName	= true;
		}
		else{

			super.getStorage().deleteObjects(
					this, "UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME" );
			m_ReplaceWithDatabaseName	= false;
		}
	}

	/**
	 * Loaded once from UM_CONNECTION_PARAMETER_PASSWORD and then served from the field.
	 */
	public String getUserPassword( ) throws UM_Exception{
		
		m_Logger.trace();
		if ( m_UserPassword == null ){
			
			m_UserPassword = super.getStorage().getProperty( this, "UM_CONNECTION_PARAMETER_PASSWORD" );
		}

		return UM_Utils.toString( m_UserPassword );
	}

	public String getConnectionDescription( ) throws UM_Exception{
		
		m_Logger.trace();
		if ( m_ConnectionDescription == null ){
			
			m_ConnectionDescription = super.getStorage().getProperty( this, "UM_CONNECTION_PARAMETER_DESCRIPTION" );
		}

		return UM_Utils.toString( m_ConnectionDescription );
	}

	/**
	 * Sends the new alias to the storage, with a UM_Value built from null as the second value.
	 */
	public void update( String alias ) throws UM_Exception{

		m_Logger.trace();
		m_Storage.updateConnectionKey( this, new UM_Value( alias ), new UM_Value( null ) );
	}
}
