package com.sap.sdb.tools.usermanagement;

/**
* The <CODE>UM_Permission</CODE> class represents user management objects of type Permission.
*/
public class UM_Permission {

	// permission names
	public static final String PERM_UM_MANAGER  = "UM Management";
	public static final String PERM_REPLICATION = "Replication";

	/**
	 * These fields are package-visible. UM_Permissions.getPermission(String) reads m_Name
	 * directly.
	 */
	UM_Storage   	  m_Storage        = null;
	UM_GUID      	  m_PermissionId   = null;
	UM_Value     	  m_Name           = null;
	UM_Value          m_Description    = null;

	/**
	* Constructor
	* @param storage storage (UM_Storage)
	* @param permissionId object ID (UM_GUID)
	* @param name name of the permission (UM_Value)
	* @param description description of the permission (UM_Value)
	* @exception UM_Exception	
	*/
	public UM_Permission(UM_Storage storage, UM_GUID permissionId, UM_Value name, UM_Value description) throws UM_Exception {
		UM_Log.getLogger().trace();

		m_Storage = storage;
		m_PermissionId = permissionId;
		m_Name = name;
		m_Description = description;
	}	
	
	/**
	* Returns object ID
	* @return object ID (UM_GUID)
	*/
	UM_GUID getId() {
		UM_Log.getLogger().trace();

		return m_PermissionId;
	}
	
	/**
	* Returns name of the permission
	* @return name of the permission (String)
	*/
	public String getName() {
		UM_Log.getLogger().trace();

		return m_Name.toString();
	}

	/**
	* Returns description of the permission
	* @return description of the permission (String)
	*/
	public String getDescription() {
		UM_Log.getLogger().trace();

		return m_Description.toString();
	}

	/**
	* Updates Name and Description of the permission
	* @param name new name of the permission (String)
	* @param description new description of the permission (String)
	* @exception UM_Exception
	*/
	public void updateNameAndDescription(String name, String description) throws UM_Exception {
		UM_Log.getLogger().trace();

		// Both strings are wrapped as UM_Value before being handed to the storage and cached here.
		UM_Value newName = new UM_Value(name);
		UM_Value newDescription = new UM_Value(description);

		// The storage is updated first. The fields below change only after it returns, so if it
		// throws UM_Exception this object keeps its old name and description.
		m_Storage.updatePermissionNameAndDescription(this, newName, newDescription);

		m_Name = newName;
		m_Description = newDescription;

	}

	/**
	* Returns all User objects using this permission
	* @return Users object containing all the user objects using this permission
	* @exception UM_Exception
	*/
	public UM_Users getUsersUsingPermission() throws UM_Exception {
		UM_Log.getLogger().trace();
		
		// This asks the storage on every call; nothing is cached in this object.
		return m_Storage.getUsersUsingPermission(this);
	}

	/**
	* Makes the given permission to be used by the specified user objects
	* @param users user objects using the permission (UM_User[])
	* @param permission the permission (UM_Permission)
	* @exception UM_Exception
	*/
	public void setUsersUsingPermission(UM_User[] users, UM_Permission permission) throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// The storage receives the permission argument, not this object; this object only supplies
		// the storage.
		m_Storage.setUsersUsingPermission (users, permission);
	}
	
	/**
	* Returns all Role objects using this permission
	* @return Roles object containing all the role objects using this permission
	* @exception UM_Exception
	*/
	public UM_Roles getRolesUsingPermission() throws UM_Exception {
		UM_Log.getLogger().trace();

		return m_Storage.getRolesUsingPermission(this);
	}

	/**
	* Makes the given permission to be used by the specified role objects
	* @param roles role objects using the permission (UM_Role[])
	* @param permission the permission (UM_Permission)
	* @exception UM_Exception
	*/
	public void setRolesUsingPermission(UM_Role[] roles, UM_Permission permission) throws UM_Exception {
		UM_Log.getLogger().trace();
	
		// As with users, the permission argument is passed on, not this object.
		m_Storage.setRolesUsingPermission (roles, permission);
	}

}
