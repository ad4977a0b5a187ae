package com.sap.sdb.tools.usermanagement;

/**
 * <code>UM_Usergroups</code> class encapsulates usergroups specific
 * content.
 * 
 */
public class UM_Usergroups extends UM_Objects {

	/**
	 * At most one of the two filters is ever set, each only by its own constructor, and in that
	 * case the value filter passed to UM_Objects is null.
	 */
	private UM_Role m_RoleFilter = null;

	private UM_Permission m_PermissionFilter = null;

	/**
	 * Creates a new <code>UM_Usergroups</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @param umFilter
	 *            filter object
	 * @throws UM_Exception
	 */
	public UM_Usergroups(IUM_Storage umStorage, UM_ValueFilter umFilter) throws UM_Exception 
	{
		super(umStorage, null, umFilter);
		m_Logger.trace();
	}

	/**
	 * Creates a new <code>UM_Usergroups</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @param role
	 *            role object to use as filter criteria
	 * @throws UM_Exception
	 */
	public UM_Usergroups(IUM_Storage umStorage, UM_Role role) throws UM_Exception 
	{
		super(umStorage, null, null);
		m_Logger.trace();
		m_RoleFilter = role;
	}

	/**
	 * Creates a new <code>UM_Usergroups</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @param permission
	 *            permission object to use as filter criteria
	 * @throws UM_Exception
	 */
	public UM_Usergroups(IUM_Storage umStorage, UM_Permission permission) throws UM_Exception 
	{
		super(umStorage, null, null);
		m_Logger.trace();
		m_PermissionFilter = permission;
	}

	/**
	 * Returns the first usergroup of a usergroups object
	 * 
	 * @return a usergroup object
	 * @throws UM_Exception
	 */
	public UM_Usergroup getFirstUsergroup() throws UM_Exception 
	{
		m_Logger.trace();
		// The cast throws ClassCastException if the stored entry is not a UM_Usergroup.
		return (UM_Usergroup) super.getFirstObject();
	}

	/**
	 * Returns the last usergroup of a usergroups object
	 * 
	 * @return a usergroup object
	 * @throws UM_Exception
	 */
	public UM_Usergroup getLastUsergroup() throws UM_Exception 
	{
		m_Logger.trace();
		return (UM_Usergroup) super.getLastObject();
	}

	/**
	 * Returns a usergroup of a usergroups object using a given index
	 * 
	 * @param index
	 *            an index (n>=1)!!!
	 * @return a usergroup object
	 * @throws UM_Exception
	 */
	public UM_Usergroup getUsergroup( int index ) throws UM_Exception 
	{
		m_Logger.trace();
		return (UM_Usergroup) super.getObject(index);
	}
	
	/**
	 * Refresh the usergroups
	 * @throws UM_Exception
	 */
	@Override
	public void refresh() throws UM_Exception
	{
		m_Logger.trace();
		// The role filter takes precedence over the permission filter. Only when both are null
		// does the value filter path refresh this collection; otherwise it is refilled from what
		// storage reads for the filter.
		if (m_RoleFilter != null)
		{
			refillList(super.getStorage().getUsergroupsUsingRole(m_RoleFilter));
		}
		else if (m_PermissionFilter != null)
		{
			refillList(super.getStorage().getUsergroupsUsingPermission(m_PermissionFilter));
		}
		else
		{
			super.getStorage().refreshUsergroups(this);
		}
	}

}
