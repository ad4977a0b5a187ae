package com.sap.sdb.tools.usermanagement;

/**
 * An object type is itself a stored object. Its id doubles as its type id, and owner and parent
 * are NULL_GUID.
 */
public class UM_ObjectType extends UM_Object {
	
	/**
	 * Names used to resolve type ids, as UM_Landscape does for UM_LANDSCAPE.
	 */
	public final static String	TYPE_NAME_UM_ROOT							= "UM_ROOT";
	public final static String	TYPE_NAME_UM_USER 							= "UM_USER";
	public final static String	TYPE_NAME_UM_LANDSCAPE 						= "UM_LANDSCAPE";
	public final static String	TYPE_NAME_UM_SERVER 						= "UM_SERVER";
	public final static String	TYPE_NAME_UM_DATABASE						= "UM_DATABASE";
	public final static String	TYPE_NAME_UM_PERMISSION						= "UM_PERMISSION";
	public final static String	TYPE_NAME_UM_ROLE							= "UM_ROLE";
	public final static String	TYPE_NAME_UM_REPOSITORY						= "UM_REPOSITORY";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_DB			= "UM_REPOSITORY_LOCATION_DB";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_HTTP		= "UM_REPOSITORY_LOCATION_HTTP";
	public final static String	TYPE_NAME_UM_REPOSITORY_MY					= "UM_REPOSITORY_MY";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_DB_SCHEMA	= "UM_REPOSITORY_LOCATION_DB_SCHEMA";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_HTTP_URL	= "UM_REPOSITORY_LOCATION_HTTP_URL";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_OWN		= "UM_REPOSITORY_LOCATION_OWN";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_SHARED_DB	= "UM_REPOSITORY_LOCATION_SHARED_DB";
	public final static String	TYPE_NAME_UM_REPOSITORY_LOCATION_SHARED_HTTP="UM_REPOSITORY_LOCATION_SHARED_HTTP";
	public final static String	TYPE_NAME_UM_CONNECTION_KEY					= "UM_CONNECTION_KEY";
	public final static String	TYPE_NAME_UM_CONNECTION_KEY_DESCRIPTION		= "UM_CONNECTION_KEY_DESCRIPTION";
	public final static String	TYPE_NAME_UM_CONNECTION_KEY_TYPE			= "UM_CONNECTION_KEY_TYPE";
	public final static String	TYPE_NAME_UM_CONNECTION_PARAMETER_NAME		= "UM_CONNECTION_PARAMETER_NAME";
	public final static String	TYPE_NAME_UM_CONNECTION_PARAMETER_PASSWORD	= "UM_CONNECTION_PARAMETER_PASSWORD";
	public final static String	TYPE_NAME_UM_CONNECTION_PARAMETER_DESCRIPTION = "UM_CONNECTION_PARAMETER_DESCRIPTION";
	public final static String	TYPE_NAME_UM_NODE_NAME						= "UM_NODE_NAME";

	UM_Value		m_ObjectTypeDescription;

	public UM_ObjectType(UM_Storage storage, UM_GUID objectTypeId, UM_Value objectTypeName, UM_Value objectTypeDescription) throws UM_Exception
	{
		// objectTypeId is passed as both the id and the type id.
		super(storage, UM_GUID.NULL_GUID,  UM_GUID.NULL_GUID, objectTypeId, objectTypeId, objectTypeName);
		UM_Log.getLogger().trace();	
		m_ObjectTypeDescription = objectTypeDescription;
	}

	UM_ObjectType(UM_Storage storage) throws UM_Exception
	{
		super(storage, UM_GUID.NULL_GUID);
		UM_Log.getLogger().trace();	
		m_ObjectTypeDescription = new UM_Value("");
	}

	public UM_Value getDescription() throws UM_Exception {
		UM_Log.getLogger().trace();	
		return this.m_ObjectTypeDescription;
	}

	UM_Value setDescription(String description)
	{
		UM_Log.getLogger().trace();	
		// Changes the existing UM_Value in place, so references returned by getDescription see the
		// new text. Storage is not updated.
		m_ObjectTypeDescription.setString(description);
		return m_ObjectTypeDescription;
	}

	/**
	 * Public here, while the base getId is package-private.
	 */
	public UM_GUID getId()
	{
		UM_Log.getLogger().trace();	
		return m_Id;
	}

	public void addACE(UM_ACE ace) throws UM_Exception
	{
		// Trace runs only after the storage call returns without throwing.
		super.getStorage().addObjectTypeACE(this, ace);
		UM_Log.getLogger().trace();	
	}

	public void deleteACE(UM_ACE ace) throws UM_Exception
	{
		super.getStorage().deleteObjectTypeACE(this, ace);
		UM_Log.getLogger().trace();	
	}

	public void updateNameAndDescription(String name, String description) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		UM_Value newName = new UM_Value(name);
		UM_Value newDescription = new UM_Value(description);
		// Storage first, then memory, so a failure leaves both fields unchanged. New UM_Value
		// objects replace the old ones, so references previously returned by getDescription keep
		// the old text.
		m_Storage.updateObjectTypeNameAndDescription(this, newName, newDescription);
		m_Value = newName;
		m_ObjectTypeDescription = newDescription;
	}
	
}
