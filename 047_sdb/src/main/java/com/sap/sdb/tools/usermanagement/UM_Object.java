/*
 * A generic node in the stored object tree: it holds ids for itself, its parent, its owner and its
 * type, plus a value that serves as its name, and hands almost every operation to its UM_Storage
 * with itself as the first argument. Children, links, properties, permissions and sharing are all
 * reached that way, so the class keeps no child state of its own. Within this class only
 * updateValue changes a field after construction, and it does so after the storage call returns.
 * Subclasses reach the same storage through getStorage.
 */
package com.sap.sdb.tools.usermanagement;

public class UM_Object {
	
	/**
	 * Values kept in m_IntegrityType; NONE is the default in all but the eight-argument
	 * constructor, and the addObject and addObjectLink overloads that take a referentialIntegrity
	 * int pass it on to the storage.
	 */
	public static int 		REFERENTIAL_INTEGRATIY_TYPE_NONE			= 0; 
	public static int 		REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE = 1; 

	UM_Storage 				m_Storage;

	UM_GUID					m_ParentId;
	UM_GUID					m_OwnerId;
	UM_GUID					m_Id;
	UM_GUID					m_TypeId;
	/**
	 * False unless the eight-argument constructor sets it; read through isLink().
	 */
	boolean					m_IsLink;
	int						m_IntegrityType;

	UM_Value				m_Value;
	
	UM_Object(UM_Storage storage) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage 			= storage;
		m_ParentId 			= new UM_GUID();
		m_OwnerId 			= new UM_GUID();
		m_Id 				= new UM_GUID();
		m_TypeId 			= new UM_GUID();
		m_Value 			= new UM_Value("");
		m_IsLink			= false;
		m_IntegrityType		= REFERENTIAL_INTEGRATIY_TYPE_NONE;
	}

	/**
	 * Used by cloneObject, which overwrites the ids and value set here.
	 */
	UM_Object(UM_Storage storage, UM_GUID parentId) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage			= storage;
		m_ParentId			= parentId.cloneId();
		m_OwnerId 			= new UM_GUID();
		m_Id 				= new UM_GUID();
		m_TypeId 			= new UM_GUID();
		m_Value 			= new UM_Value("");
		m_IsLink			= false;
		m_IntegrityType		= REFERENTIAL_INTEGRATIY_TYPE_NONE;
	}

	UM_Object(UM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID id, UM_GUID typeId, UM_Value value) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage			= storage;
		// Only the parent id goes through cloneId(); owner, id, type and value are kept as the
		// very references passed, and a null parentId throws NullPointerException here.
		m_ParentId			= parentId.cloneId();
		m_OwnerId			= ownerId;
		m_Id				= id;
		m_TypeId			= typeId;
		m_Value				= value;
		m_IsLink			= false;
		m_IntegrityType		= REFERENTIAL_INTEGRATIY_TYPE_NONE;
	}

	UM_Object(UM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID id, UM_GUID typeId, UM_Value value, boolean isLink, int integrityType) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage			= storage;
		m_ParentId			= parentId.cloneId();
		m_OwnerId			= ownerId;
		m_Id				= id;
		m_TypeId			= typeId;
		m_Value				= value;
		m_IsLink			= isLink;
		m_IntegrityType		= integrityType;
	}

	/**
	 * The copy is always a plain UM_Object even when this is a subclass, so subclass fields such
	 * as a landscape's cached repository are not carried over; ids are rebuilt from their bytes,
	 * the value from its text, and the storage reference is shared.
	 */
	public synchronized UM_Object cloneObject() throws UM_Exception {
		UM_Log.getLogger().trace();	
		UM_Object newObject = new UM_Object(m_Storage, m_ParentId);
		newObject.m_OwnerId = new UM_GUID(m_OwnerId.getBytes());
		newObject.m_Id = new UM_GUID(m_Id.getBytes());
		newObject.m_TypeId = new UM_GUID(m_TypeId.getBytes());
		newObject.m_Value = new UM_Value(m_Value.toString());
		newObject.m_IsLink			= m_IsLink;
		newObject.m_IntegrityType	= m_IntegrityType;

		return newObject;
	}
	
	public void grantPermission(UM_User user, UM_ACE ace, int grantType) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage.grantPermission(this, user, ace, grantType);
	}

	public boolean hasACE(UM_ACE ace) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.hasACE(this,ace);
	}
	
	public boolean objectExists(UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.objectExists(this, filter, null);
	}
	
	public boolean objectExists(UM_ValueFilter filter, String typeName) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.objectExists(this, filter, typeName);
	}
	
	public UM_Objects getObjects() throws UM_Exception {
		UM_Log.getLogger().trace();	
		// Overloads taking a UM_GUID call getObjects and those taking a String call
		// getObjectsByName; any argument not given is passed as null.
		return m_Storage.getObjects(this, null, null);
	}

	public UM_Objects getObjects(UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getObjects(this, null, filter);
	}

	public UM_Objects getObjects(UM_GUID objectTypeId) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getObjects(this, objectTypeId, null);
	}

	public UM_Objects getObjects(String objectTypeName) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getObjectsByName(this, objectTypeName, null);
	}

	public UM_Objects getObjects(UM_GUID objectTypeId, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getObjects(this, objectTypeId, filter);
	}
	
	public UM_Objects getObjects(String objectTypeName, UM_ValueFilter filter) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getObjectsByName(this, objectTypeName, filter);
	}

	public UM_Permissions getPermissions() throws UM_Exception {
		UM_Log.getLogger().trace();	
		return null;
	}

	/**
	 * getName and toString both return the value's text, so an object's name is its value.
	 */
	public String getName()
	{
		UM_Log.getLogger().trace();	
		return this.m_Value.toString();
	}
	
	public String toString()
	{
		UM_Log.getLogger().trace();	
		return this.m_Value.toString();
	}

	public UM_Object addObject(UM_GUID objectTypeId, UM_Value objectValue) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.addObject(this, objectTypeId, objectValue);
	}
	
	public UM_Object addObject(String objectTypeName, UM_Value objectValue) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.addObject(this, objectTypeName, objectValue);
	}
	
	public UM_Object addObject(String objectTypeName, UM_Value objectValue, int referentialIntegrity) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.addObject(this, objectTypeName, objectValue, referentialIntegrity);
	}

	public void addObjectLink(UM_Object childObject) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage.addObjectLink(this, childObject);
	}

	public void addObjectLink(UM_Object childObject, int referentialIntegrity) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		// The child's own value is passed as the link's value; the one-argument overload passes
		// neither a value nor an integrity type.
		m_Storage.addObjectLink(this, childObject, childObject.getValue(), referentialIntegrity);
	}

	public int deleteObjects(UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.deleteObjects(this, typeId, filter);
	}
	
	public int deleteObjects(UM_GUID typeId) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.deleteObjects(this, typeId);
	}

	public int deleteObjects(String typeName) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.deleteObjects(this, typeName);
	}
	
	public int deleteObjects() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		return m_Storage.deleteObjects(this);
	}
	
	void deleteObjectLink(UM_Object childObject) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage.deleteObjectLink(this, childObject);
	}

	public UM_Object getProperty(String propertyType) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getProperty(this, propertyType);
	}

	public UM_Object getProperty(UM_GUID propertyId) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.getProperty(this, propertyId);
	}
	
	public UM_Object setProperty(String propertyType, String propertyValue) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.setProperty(this, propertyType, propertyValue);
	}
	
	public UM_Object setProperty(UM_GUID propertyId, String propertyValue) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.setProperty(this, propertyId, propertyValue);
	}
	
	public int deleteProperty(String typeName) throws UM_Exception {
		UM_Log.getLogger().trace();	
		// Makes the same storage call as deleteObjects(String), so properties get no separate
		// handling on delete.
		return m_Storage.deleteObjects(this, typeName);
	}

	public int deleteProperty(UM_GUID typeId) throws UM_Exception {
		UM_Log.getLogger().trace();	
		return m_Storage.deleteObjects(this, typeId);
	}
	
	
	/**
	 * Package-private accessor that subclasses use as super.getStorage().
	 */
	UM_Storage getStorage()
	{
		UM_Log.getLogger().trace();	
		return m_Storage;
	}
	
	UM_GUID getId()
	{
		UM_Log.getLogger().trace();	
		return m_Id;
	}

	UM_GUID getParentId()
	{
		UM_Log.getLogger().trace();	
		return m_ParentId;
	}
	

	boolean isLink()
	{
		UM_Log.getLogger().trace();	
		return m_IsLink;
	}

	int integrityType()
	{
		UM_Log.getLogger().trace();	
		return m_IntegrityType;
	}
	
	public UM_GUID getTypeId()
	{
		UM_Log.getLogger().trace();	
		return m_TypeId;
	}
	
	public UM_ObjectType getObjectType() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		// Resolves the type through the storage on each call; nothing is cached.
		return m_Storage.getObjectType(m_TypeId);
	}
	
	public UM_Value getValue()
	{
		UM_Log.getLogger().trace();	
		return m_Value;
	}
	
	public void updateValue(String value) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		UM_Value newValue = new UM_Value(value);
		// The storage is written first and the field set only after that returns, so if the call
		// throws, the object keeps its old value.
		m_Storage.updateValue(this, newValue);
		m_Value = newValue;
	}
	
	public void refresh()
	{
		// Not implemented
	}
	
	public void delete() throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage.delete(this);
	}

	public void shareWithUser(UM_User user) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		m_Storage.shareWithUser(this, user);
	}

	public void mountObjects(UM_Objects objects, UM_GUID objectTypeId, String filter) throws UM_Exception
	{
		UM_Log.getLogger().trace();	
		// The filter text is wrapped in a UM_ValueFilter and passed with the collection and type
		// id to the storage.
		m_Storage.mountObjects(this, objects, objectTypeId, new UM_ValueFilter(filter));
	}
	
}
