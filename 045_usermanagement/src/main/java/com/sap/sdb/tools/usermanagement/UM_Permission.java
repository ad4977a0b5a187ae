/*
 * Describes one permission by id, name and description. It can also record how a user holds it
 * (directly, through a role or through a user group) as a via type and via name. Renaming, and
 * querying or assigning the users and roles that hold a permission, are passed to the storage
 * given at construction.
 */
package com.sap.sdb.tools.usermanagement;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class UM_Permission {
	
	public static final String PERM_UM_MANAGER       = "UM Management";
	public static final String PERM_REPLICATION      = "Replication";

    /**
     * Via type codes for m_ViaType. Permissions built with the four-argument constructor keep
     * VIA_NONE and an empty-string via name.
     */
    public static final int VIA_NONE = 0;
    public static final int VIA_ROLE = 1;
    public static final int VIA_USERGROUP = 2;
	
	IUM_Storage		m_Storage = null;
	UM_GUID			m_PermissionId = null;
	UM_Value		m_Name = null;
	UM_Value		m_Description = null;
	int 			m_ViaType = VIA_NONE;
	UM_Value		m_ViaName = new UM_Value("");
	
    protected SdbLogger m_Logger;

	/**
	 * m_Logger must be set before this runs, since it traces first; both constructors assign the
	 * logger before calling it.
	 */
	private void init(IUM_Storage storage, UM_GUID permissionId, UM_Value name, UM_Value description) throws UM_Exception {
    	m_Logger.trace();
		m_Storage = storage;
		m_PermissionId = permissionId;
		m_Name = name;
		m_Description = description;
	}
	
	UM_Permission(IUM_Storage storage, UM_GUID permissionId, UM_Value name, UM_Value description) throws UM_Exception {
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
		init(storage, permissionId, name, description);
	}
	
	UM_Permission(IUM_Storage storage, UM_GUID permissionId, UM_Value name, UM_Value description, int viaType, UM_Value viaName) throws UM_Exception {
    	m_Logger = storage.getLogger();
    	m_Logger.trace();
		init(storage, permissionId, name, description);
		m_ViaType = viaType;
		m_ViaName = viaName;
	}
	
	UM_GUID getId() {
    	m_Logger.trace();
		return m_PermissionId;
	}
	
	public String getName()
	{
    	m_Logger.trace();
		return m_Name.toString();
	}

	public String getDescription()
	{
    	m_Logger.trace();
		return m_Description.toString();
	}
	
	/**
	 * Storage is updated before the fields, so a failed update leaves the cached name and
	 * description unchanged.
	 */
	public void updateNameAndDescription(String name, String description) throws UM_Exception {
    	m_Logger.trace();
		UM_Value newName = new UM_Value(name);
		UM_Value newDescription = new UM_Value(description);
		
		m_Storage.updatePermissionNameAndDescription(this, newName, newDescription);
		m_Name = newName;
		m_Description = newDescription;
	}

	public UM_Users getUsersUsingPermission() throws UM_Exception {
    	m_Logger.trace();
		return m_Storage.getUsersUsingPermission(this);
	}

	/**
	 * Storage receives the permission argument rather than this object, so this call can assign
	 * users to any permission passed in.
	 */
	public void setUsersUsingPermission(UM_User[] user, UM_Permission permission) throws UM_Exception {
    	m_Logger.trace();
		m_Storage.setUsersUsingPermission(user, permission);
	}

	public UM_Roles getRolesUsingPermission() throws UM_Exception {
    	m_Logger.trace();
		return m_Storage.getRolesUsingPermission(this);
	}

	public void setRolesUsingPermission(UM_Role[] role, UM_Permission permission) throws UM_Exception {
    	m_Logger.trace();
		m_Storage.setRolesUsingPermission(role, permission);
	}

	public int getViaType()
	{
		return m_ViaType;
	}
	
	public String getViaName()
	{
		return m_ViaName.toString();
	}
	
}
