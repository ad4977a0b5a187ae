package com.sap.sdb.tools.usermanagement;

/**
 * <code>UM_Usergroup</code> class encapsulates usergroup specific
 * content.
 * 
 */
public class UM_Usergroup extends UM_Object 
{

	/**
	 * Creates a new <code>UM_Usergroup</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @param usergroupId
	 *            the usergroup id
	 * @param usergroupName
	 *            the usergroup name
	 * @exception UM_Exception
	 *                caused by the super class
	 */
	public UM_Usergroup(IUM_Storage umStorage, UM_GUID usergroupId, UM_Value usergroupName) throws UM_Exception 
	{
		// A usergroup is built with NULL_GUID in both leading id slots and the usergroup type id.
		// The group name is passed as the object's value, and the final false goes to UM_Object
		// unchanged.
		super(umStorage, UM_GUID.NULL_GUID, UM_GUID.NULL_GUID, usergroupId,
				UM_ObjectType.TYPE_ID_UM_USERGROUP, usergroupName, false);
		m_Logger.trace();
	}

	/**
	 * Creates a new <code>UM_Usergroup</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @exception UM_Exception
	 *                caused by the super class
	 */
	public UM_Usergroup(IUM_Storage umStorage) throws UM_Exception 
	{
		// Only the storage and NULL_GUID are given here; id and name are left to UM_Object.
		super(umStorage, UM_GUID.NULL_GUID);
		m_Logger.trace();
	}

	/**
	 * Adds a role to a usergroup
	 * 
	 * @param role
	 *            role object
	 * @throws UM_Exception
	 */
	public void addRole( UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		// Every change is written straight to storage; this object keeps no list of roles or
		// permissions of its own.
		super.getStorage().addRoleToUsergroup(this, role);
	}

	/**
	 * Deletes a role from a given usergroup
	 * 
	 * @param role
	 *            role object
	 * @throws UM_Exception
	 */
	public void deleteRole( UM_Role role ) throws UM_Exception
	{
		m_Logger.trace();
		super.getStorage().deleteRoleFromUsergroup(this, role);
	}

	/**
	 * Adds a permission to a usergroup
	 * 
	 * @param permission
	 *            a permission object
	 * @throws UM_Exception
	 */
	public void addPermission( UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		super.getStorage().addPermissionToUsergroup(this, permission);
	}

	/**
	 * Deletes a permission from a given usergroup
	 * 
	 * @param permission
	 *            a permission object
	 * @throws UM_Exception
	 */
	public void deletePermission( UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		super.getStorage().deletePermissionFromUsergroup(this, permission);
	}

	/**
	 * Gets all roles of a usergroup
	 * 
	 * @return roles object
	 * @throws UM_Exception
	 */
	public UM_Roles getRoles() throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().getUsergroupRoles(this);
	}

	/**
	 * Gets all permissions of a usergroup
	 * 
	 * @return a permissions object
	 * @throws UM_Exception
	 */
	@Override
	public UM_Permissions getPermissions() throws UM_Exception
	{
		m_Logger.trace();
		// Direct permissions only; getAllPermissions also includes those reached through the
		// group's roles.
		return super.getStorage().getUsergroupPermissions(this);
	}

	/**
	 * Gets all permissions of a usergroup including the ones from its roles
	 * 
	 * @return a permissions object
	 * @throws UM_Exception
	 */
	public UM_Permissions getAllPermissions() throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().getUsergroupAllPermissions(this);
	}

	/**
	 * Add user to a given usergroup
	 * 
	 * @param user
	 *            user object to add
	 * @throws UM_Exception
	 */
	public void addUser( UM_User user ) throws UM_Exception
	{
		m_Logger.trace();
		super.getStorage().addUser(this, user);
	}

	/**
	 * Deletes a user from a given usergroup
	 * 
	 * @param user
	 *            user object to delete
	 * @throws UM_Exception
	 */
	public void deleteUser( UM_User user ) throws UM_Exception
	{
		m_Logger.trace();
		super.deleteObjectLink(user);
	}

	/**
	 * Retrieves all users of a usergroup
	 * 
	 * @return users object
	 * @throws UM_Exception
	 */
	public UM_Users getUsers() throws UM_Exception
	{
		m_Logger.trace();
		return super.getStorage().getUsers(this);
	}
	
	/**
	 * Updates the name of the usergroup
	 * 
	 * @param newName the new name
	 * @throws UM_Exception
	 */
	public void updateName(String newName) throws UM_Exception
	{
		m_Logger.trace();
		// The name is this object's value, so renaming is a plain value update on UM_Object.
		super.updateValue(newName);
	}

}
