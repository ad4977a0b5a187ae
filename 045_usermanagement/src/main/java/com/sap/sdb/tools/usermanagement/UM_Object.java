/*
 * Represents one node in a storage-backed object tree. Each instance holds its own id, its parent,
 * owner and type ids, and a value. It also holds either a link flag or a reference id, plus a
 * referential integrity mode. Queries for children, adding, linking, deleting, properties, grants,
 * sharing and mounting all pass this object to the IUM_Storage given at construction, which does
 * the actual work. The instance keeps only identity fields and a cached value. Clones share the
 * same storage and logger, and most methods write a trace entry before acting.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class UM_Object {

    /**
     * Integrity modes stored in m_IntegrityType; NONE is the default in every constructor that
     * takes no integrityType argument.
     */
    public static int REFERENTIAL_INTEGRATIY_TYPE_NONE = 0;
    public static int REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE = 1;

    /**
     * Every request this object makes goes to this storage; cloneObject hands the same instance to
     * the clone.
     */
    protected IUM_Storage m_Storage;
    protected SdbLogger m_Logger;

    /**
     * Ids that a constructor does not receive start as new UM_GUID() instances rather than null,
     * so equals and cloneObject can read them without null checks.
     */
    UM_GUID m_ParentId;

    UM_GUID m_OwnerId;
    UM_GUID m_Id;
    UM_GUID m_TypeId;
    /**
     * Constructors taking a boolean set this flag and leave m_RefId as a fresh UM_GUID().
     * Constructors taking a valueRefId store that id and force this flag to false.
     */
    boolean m_IsLink;
    UM_GUID m_RefId;

    int m_IntegrityType;

    UM_Value m_Value;

    /**
     * Builds a blank object: all ids fresh, value "", not a link, integrity NONE. The logger is
     * read from storage first because every later step traces through it.
     */
    UM_Object(IUM_Storage storage)  throws UM_Exception {
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
        m_Storage = storage;
        m_ParentId = new UM_GUID();
        m_OwnerId = new UM_GUID();
        m_Id = new UM_GUID();
        m_TypeId = new UM_GUID();
        m_Value = new UM_Value("");
        m_IsLink = false;
        m_RefId = new UM_GUID();
        m_IntegrityType = REFERENTIAL_INTEGRATIY_TYPE_NONE;
    }

    /**
     * Same as the blank constructor, but the parent id is taken through cloneId; cloneObject
     * builds on this constructor.
     */
    UM_Object(IUM_Storage storage, UM_GUID parentId)  throws UM_Exception{
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
        m_Storage = storage;
        m_ParentId = parentId.cloneId();
        m_OwnerId = new UM_GUID();
        m_Id = new UM_GUID();
        m_TypeId = new UM_GUID();
        m_Value = new UM_Value("");
        m_IsLink = false;
        m_RefId = new UM_GUID();
        m_IntegrityType = REFERENTIAL_INTEGRATIY_TYPE_NONE;
    }

    /**
     * Only the parent id goes through cloneId. Owner, id, type and value are kept as the
     * references the caller passes.
     */
    UM_Object(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID Id, UM_GUID typeId, UM_Value value, boolean isValueLink)  throws UM_Exception{
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
        m_Storage = storage;
        m_ParentId = parentId.cloneId();
        m_OwnerId = ownerId;
        m_Id = Id;
        m_TypeId = typeId;
        m_Value = value;
        m_IsLink = isValueLink;
        m_RefId = new UM_GUID();
        m_IntegrityType = REFERENTIAL_INTEGRATIY_TYPE_NONE;
    }

    /**
     * Variant for objects that point at another object through valueRefId; the link flag is forced
     * to false.
     */
    UM_Object(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID Id, UM_GUID typeId, UM_Value value, UM_GUID valueRefId)  throws UM_Exception{
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
        m_Storage = storage;
        m_ParentId = parentId.cloneId();
        m_OwnerId = ownerId;
        m_Id = Id;
        m_TypeId = typeId;
        m_Value = value;
        m_IsLink = false;
        m_RefId = valueRefId;
        m_IntegrityType = REFERENTIAL_INTEGRATIY_TYPE_NONE;
    }

    /**
     * Like the boolean-link constructor, plus an explicit integrity type such as
     * REFERENTIAL_INTEGRATIY_TYPE_DELETE_ON_CASCADE.
     */
    UM_Object(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID Id, UM_GUID typeId, UM_Value value, boolean isLink, int integrityType)  throws UM_Exception{
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
        m_Storage = storage;
        m_ParentId = parentId.cloneId();
        m_OwnerId = ownerId;
        m_Id = Id;
        m_TypeId = typeId;
        m_Value = value;
        m_IsLink = isLink;
        m_RefId = new UM_GUID();
        m_IntegrityType = integrityType;
    }

    /**
     * Reference-id variant with an explicit integrity type; m_IsLink stays false.
     */
    UM_Object(IUM_Storage storage, UM_GUID ownerId, UM_GUID parentId, UM_GUID Id, UM_GUID typeId, UM_Value value, UM_GUID valueRefId, int integrityType)  throws UM_Exception{
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
        m_Storage = storage;
        m_ParentId = parentId.cloneId();
        m_OwnerId = ownerId;
        m_Id = Id;
        m_TypeId = typeId;
        m_Value = value;
        m_IsLink = false;
        m_RefId = valueRefId;
        m_IntegrityType = integrityType;
    }

    /* ========================================== */
    /* general UM_Object functions 								*/
    /* ========================================== */

    public synchronized UM_Object cloneObject() throws UM_Exception
    {
    	// The parent id passes through the constructor's cloneId. Every other id is rebuilt from
    	// its bytes and the value from its string form, while the flag and integrity type are
    	// copied directly. Being synchronized, two threads cloning the same object run one after
    	// the other.
    	m_Logger.trace();
        UM_Object newObject = new UM_Object(m_Storage, m_ParentId);

        newObject.m_OwnerId = new UM_GUID(m_OwnerId.getBytes());
        newObject.m_Id = new UM_GUID(m_Id.getBytes());
        newObject.m_TypeId = new UM_GUID(m_TypeId.getBytes());
        newObject.m_Value = new UM_Value(m_Value.toString());
        newObject.m_IsLink = m_IsLink;
        newObject.m_RefId = new UM_GUID(m_RefId.getBytes());
        newObject.m_IntegrityType = m_IntegrityType;
        return newObject;
    }

    /**
     * Storage receives this object as the target of the grant; what inheritance means is decided
     * there.
     */
    public void grantPermission(UM_User user, UM_ACE ace, int inheritance) throws UM_Exception {
    	m_Logger.trace();
        m_Storage.grantPermission(this, user, ace, inheritance);
    }

    public boolean hasACE(UM_ACE ace) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.hasACE(this, ace);
    }

    /**
     * The one-argument form passes null as the object type; the two-argument form passes the given
     * type name.
     */
    public boolean objectExists(UM_ValueFilter filter) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.objectExists(this, filter, null);
    }

    public boolean objectExists(UM_ValueFilter filter, String objectType) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.objectExists(this, filter, objectType);
    }

    /**
     * Child queries: overloads taking a UM_GUID call storage.getObjects, overloads taking a type
     * name call getObjectsByName, and any argument an overload lacks is passed as null.
     */
    public UM_Objects getObjects() throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.getObjects(this, null, null);
    }

    public UM_Objects getObjects(UM_ValueFilter filter) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.getObjects(this, null, filter);
    }

    public UM_Objects getObjects(UM_GUID typeId) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.getObjects(this, typeId, null);
    }

    public UM_Objects getObjects(String objectType) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.getObjectsByName(this, objectType, null);
    }

    public UM_Objects getObjects(UM_GUID typeId, UM_ValueFilter filter) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.getObjects(this, typeId, filter);
    }

    public UM_Objects getObjects(String objectType, UM_ValueFilter filter) throws UM_Exception {
    	m_Logger.trace();
        return m_Storage.getObjectsByName(this, objectType, filter);
    }

    public UM_Permissions getPermissions() throws UM_Exception {
    	m_Logger.trace();
        return null;
    }

    /**
     * Both getName and toString return the current value's string form, so updateValue changes
     * both.
     */
    public String getName() {
    	m_Logger.trace();
        return m_Value.toString();
    }

	public String toString() {
    	m_Logger.trace();
        return m_Value.toString();
    }

	public UM_Object addObject(UM_GUID typeId, UM_Value value)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.addObject(this, typeId, value);
    }

    public UM_Object addObject(String typeName, UM_Value value)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.addObject(this, typeName, value);
    }

    public UM_Object addObject(String typeName, UM_Value value, int referentialIntegrity)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.addObject(this, typeName, value, referentialIntegrity);
    }

    /**
     * Passes only the two objects; the next overload also passes the linked object's own value and
     * the given integrity mode.
     */
    public void addObjectLink(UM_Object object)  throws UM_Exception{
    	m_Logger.trace();
        m_Storage.addObjectLink(this, object);
    }

    public void addObjectLink(UM_Object object, int referentialIntegrity)  throws UM_Exception{
    	m_Logger.trace();
        m_Storage.addObjectLink(this, object, object.getValue(), referentialIntegrity);
    }

    public int deleteObjects(UM_GUID typeId, UM_ValueFilter filter)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.deleteObjects(this, typeId, filter);
    }

    public int deleteObjects(UM_GUID typeId)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.deleteObjects(this, typeId);
    }

    public int deleteObjects(String objectType)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.deleteObjects(this, objectType);
    }

    public int deleteObjects()  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.deleteObjects(this);
    }

    /**
     * Package-private counterpart of addObjectLink; asks storage to remove the link between this
     * object and object.
     */
    void deleteObjectLink(UM_Object object) throws UM_Exception
	{
    	m_Logger.trace();
		m_Storage.deleteObjectLink(this, object);
	}

    public UM_Object getProperty(String propertyName) throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.getProperty(this, propertyName);
    }

    public UM_Object getProperty(UM_GUID typeId) throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.getProperty(this, typeId);
    }

    public UM_Object setProperty(String propertyName, String value) throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.setProperty(this, propertyName, value);
    }

    public UM_Object setProperty(UM_GUID typeId, String value) throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.setProperty(this, typeId, value);
    }

    /**
     * Properties are removed through the same deleteObjects calls used for child objects, so the
     * count is whatever storage reports for children of that name or type.
     */
    public int deleteProperty(String property)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.deleteObjects(this, property);
    }

    public int deleteProperty(UM_GUID typeId)  throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.deleteObjects(this, typeId);
    }

	IUM_Storage getStorage() {
    	m_Logger.trace();
        return m_Storage;
    }

    public UM_GUID getId() {
    	m_Logger.trace();
        return m_Id;
    }

      /**
       * Returns only the stored id. getParent below asks storage to load the parent by this id, so
       * each call is a storage lookup.
       */
      UM_GUID getParentId() {
    	m_Logger.trace();
        return m_ParentId;
    }

      public UM_Object getParent() throws UM_Exception {
      	m_Logger.trace();
          return m_Storage.getObjectById(m_ParentId);
      }

    public boolean isLink() {
    	m_Logger.trace();
        return m_IsLink;
    }

    int integrityType() {
    	m_Logger.trace();
        return m_IntegrityType;
    }

	public UM_GUID getTypeId() {
    	m_Logger.trace();
        return m_TypeId;
    }

	public UM_GUID getRefId() {
    	m_Logger.trace();
        return m_RefId;
    }

	/**
	 * Resolved through storage from m_TypeId on each call, whereas getTypeId returns the id alone.
	 */
	public UM_ObjectType getObjectType() throws UM_Exception{
    	m_Logger.trace();
        return m_Storage.getObjectType(m_TypeId);
    }

	public UM_Value getValue() {
    	m_Logger.trace();
        return m_Value;
    }

	/**
	 * Storage is updated first, and m_Value is replaced only after that call returns. If it
	 * throws, the object keeps its old value and name.
	 */
	public void updateValue(String newValue) throws UM_Exception {
    	m_Logger.trace();
        UM_Value value = new UM_Value(newValue);
        m_Storage.updateValue(this, value);
        m_Value = value;
    }

	public void refresh() throws UM_Exception {
	}

	public void delete() throws UM_Exception {
    	m_Logger.trace();
        m_Storage.delete(this);
	}

	public void shareWithUser(UM_User user) throws UM_Exception {
    	m_Logger.trace();
        m_Storage.shareWithUser(this, user);
	}

	/**
	 * The plain nameFilter string is wrapped in a new UM_ValueFilter before being passed to
	 * storage with the links and mount type id.
	 */
	public void mountObjects(UM_Objects links, UM_GUID mountTypeId, String nameFilter) throws UM_Exception {
    	m_Logger.trace();
        m_Storage.mountObjects(this, links, mountTypeId, new UM_ValueFilter(nameFilter));
	}

	/**
	 * Compares all five ids, the value, the link flag and the integrity type field by field;
	 * storage and logger are not compared. For example, two objects with identical ids and value,
	 * one built as a link and one not, return false at the link checks.
	 */
	public boolean equals(UM_Object object){
		if(object == null)
			return false;
		if(UM_GUID.checkEquality(m_ParentId, object.m_ParentId) == false)
			return false;
		if(UM_GUID.checkEquality(m_OwnerId, object.m_OwnerId) == false)
			return false;
		if(UM_GUID.checkEquality(m_Id, object.m_Id) == false)
			return false;
		if(UM_GUID.checkEquality(m_TypeId, object.m_TypeId) == false)
			return false;
		if(UM_GUID.checkEquality(m_RefId, object.m_RefId) == false)
			return false;
		if(UM_Value.checkEquality(m_Value, object.m_Value) == false)
			return false;

		//just check if they are the same kind,
		if(m_IsLink == true && object.m_IsLink == false)
			return false;
		
		if(m_IsLink == false && object.m_IsLink == true)
			return false;
		
		if(m_IntegrityType != object.m_IntegrityType)
			return false;

		return true;
	}
}
