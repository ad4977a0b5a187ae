/*
 * An object type record: the type's name is kept in the inherited value and its description in its
 * own field, and the type serves as both its own id and its own type id. The class also supplies
 * the type name strings, which landscapes pass to UM_Usermanagement.getObjectTypeId, and fixed
 * type-id GUIDs built by typeId. Renaming and ACE changes go to the storage, while setDescription
 * only changes the value held in memory.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_ObjectType extends UM_Object {
	
	/**
	 * Names by which types are looked up, as UM_Landscape does for the landscape, server and
	 * connection-key names.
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

	/**
	 * Type ids as seeded into SYSUM.ObjectType by UM_Schema_01_00; a connected user is a user.
	 */
	public final static UM_GUID	TYPE_ID_UM_ROOT = typeId(0x01);
	/**
	 * Each constant holds a GUID built by typeId; some numbers, such as 0x04, 0x19 to 0x1F and
	 * 0x2E to 0x2F, have no constant here.
	 */
	public final static UM_GUID	TYPE_ID_UM_USER = typeId(0x02);
	public final static UM_GUID	TYPE_ID_UM_USER_CONNECTED = typeId(0x02);
	public final static UM_GUID	TYPE_ID_UM_LANDSCAPE = typeId(0x03);
	public final static UM_GUID	TYPE_ID_UM_SERVER = typeId(0x05);
	public final static UM_GUID	TYPE_ID_UM_DATABASE = typeId(0x06);
	public final static UM_GUID	TYPE_ID_UM_PERMISSION = typeId(0x07);
	public final static UM_GUID	TYPE_ID_UM_ROLE = typeId(0x08);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY = typeId(0x09);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_DB = typeId(0x0A);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_HTTP = typeId(0x0B);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_MY = typeId(0x0C);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_DB_SCHEMA = typeId(0x0D);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_HTTP_URL = typeId(0x0E);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_OWN = typeId(0x0F);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_DB = typeId(0x10);
	public final static UM_GUID	TYPE_ID_UM_REPOSITORY_LOCATION_SHARED_HTTP = typeId(0x11);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_KEY = typeId(0x12);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_KEY_DESCRIPTION = typeId(0x13);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_PARAMETER_NAME = typeId(0x14);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_PARAMETER_PASSWORD = typeId(0x15);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_PARAMETER_DESCRIPTION = typeId(0x16);
	public final static UM_GUID	TYPE_ID_UM_NODE_NAME = typeId(0x17);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_KEY_TYPE = typeId(0x18);
	public final static UM_GUID	TYPE_ID_UM_USERGROUP = typeId(0x20);
	public final static UM_GUID	TYPE_ID_UM_DATABASE_MINDB = typeId(0x21);
	public final static UM_GUID	TYPE_ID_UM_DATABASE_MAXDB = typeId(0x22);
	public final static UM_GUID	TYPE_ID_UM_DATABASE_OTHER = typeId(0x23);
	public final static UM_GUID	TYPE_ID_UM_MINDB_DATABASE_FOLDER = typeId(0x24);
	public final static UM_GUID	TYPE_ID_UM_MINDB_IS_DQE = typeId(0x25);
	public final static UM_GUID	TYPE_ID_UM_MINDB_LINKED_CATALOG = typeId(0x26);
	public final static UM_GUID	TYPE_ID_UM_MINDB_USE_LINKED_CATALOG = typeId(0x27);
	public final static UM_GUID	TYPE_ID_UM_MINDB_LINKED_CATALOG_USER = typeId(0x28);
	public final static UM_GUID	TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD = typeId(0x29);
	public final static UM_GUID	TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER = typeId(0x2A);
	public final static UM_GUID	TYPE_ID_UM_MINDB_LINKED_CATALOG_URL = typeId(0x2B);
	public final static UM_GUID	TYPE_ID_UM_MINDB_PORT = typeId(0x2C);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_KEY_TEST = typeId(0x2D);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_KEY_REPLACE_WITH_DATABASE_NAME = typeId(0x30);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_KEY = typeId(0x31);
	public final static UM_GUID	TYPE_ID_UM_CONNECTION_PARAMETER_SAP_NI_ROUTER_STRING = typeId(0x32);

	/**
	 * Description text, separate from the name kept in the inherited m_Value; starts empty in the
	 * short constructor.
	 */
	UM_Value		m_ObjectTypeDescription;

	/**
	 * Builds a 24-byte GUID that is all zero except the last byte, which takes the low 8 bits of
	 * id; for example typeId(0x12) gives 23 zero bytes followed by 0x12, and an id above 0xFF such
	 * as 0x112 would give that same GUID.
	 */
	private static UM_GUID typeId(int id)
	{
		byte[] guid = new byte[24];
		guid[23] = (byte) id;
		return new UM_GUID(guid);
	}

	public UM_ObjectType(IUM_Storage storage, UM_GUID objectTypeId, UM_Value objectTypeName, UM_Value objectTypeDescription, boolean isLink) throws UM_Exception
	{
		// Owner and parent are NULL_GUID and objectTypeId is passed twice, so the type's id and
		// its type id are the same GUID.
		super(storage, UM_GUID.NULL_GUID,  UM_GUID.NULL_GUID, objectTypeId, objectTypeId, objectTypeName, isLink);
		m_Logger.trace();	
		m_ObjectTypeDescription = objectTypeDescription;
	}

	UM_ObjectType(IUM_Storage storage) throws UM_Exception
	{
		// Only the parent is set, to NULL_GUID; name and description start empty.
		super(storage, UM_GUID.NULL_GUID);
		m_Logger.trace();	
		m_ObjectTypeDescription = new UM_Value("");
	}

	public UM_Value getDescription() throws UM_Exception {
		m_Logger.trace();	
		return this.m_ObjectTypeDescription;
	}

	UM_Value setDescription(String description)
	{
		m_Logger.trace();	
		// Calls setString on the existing description object instead of replacing it, and makes no
		// storage call, so nothing here persists the change.
		m_ObjectTypeDescription.setString(description);
		return m_ObjectTypeDescription;
	}

	/**
	 * Public here while UM_Object's getId is package-private, so callers outside the package can
	 * read a type's id.
	 */
	public UM_GUID getId()
	{
		m_Logger.trace();	
		return m_Id;
	}

	public void addACE(UM_ACE ace) throws UM_Exception
	{
		// The storage call runs before the trace, so a failing call throws without a trace entry.
		super.getStorage().addObjectTypeACE(this, ace);
		m_Logger.trace();	
	}

	public void deleteACE(UM_ACE ace) throws UM_Exception
	{
		super.getStorage().deleteObjectTypeACE(this, ace);
		m_Logger.trace();	
	}

	public void updateNameAndDescription(String name, String description) throws UM_Exception
	{
		m_Logger.trace();	
		UM_Value newName = new UM_Value(name);
		UM_Value newDescription = new UM_Value(description);
		// Both values are persisted in one storage call before either field changes, so a failure
		// leaves the name and description as they were.
		m_Storage.updateObjectTypeNameAndDescription(this, newName, newDescription);
		m_Value = newName;
		m_ObjectTypeDescription = newDescription;
	}
	
}
