package com.sap.sdb.tools.usermanagement;

/**
 * User list read from storage. Each constructor sets at most one of the role and permission
 * filters, so they never hold together.
 */
public class UM_Users extends UM_Objects {

	//Filters
	private UM_Role				m_RoleFilter = null;
	private UM_Permission		m_PermissionFilter = null;
	
	
	//-----------------------------------------------------------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------------------------------------------------------
	//User list with optional filter
	public UM_Users(IUM_Storage storage, UM_ValueFilter filter) throws UM_Exception {
		// No role or permission filter is set here, so only the value filter narrows this list.
		super(storage, null, filter);
		m_Logger.trace();
	}
	
	//User list filtered by Role
	public UM_Users(IUM_Storage storage, UM_Role role) throws UM_Exception {
		super(storage, null, null);
		m_Logger.trace();
		m_RoleFilter = role;
	}
	
	//User list filtered by Permission
	public UM_Users(IUM_Storage storage, UM_Permission permission) throws UM_Exception {
		super(storage, null, null);
		m_Logger.trace();
		m_PermissionFilter = permission;
	}

	
	//-----------------------------------------------------------------------------------------------------------
	// Overloaded Methods of UM_Objects
	//-----------------------------------------------------------------------------------------------------------
	public UM_User getFirstUser() throws UM_Exception {
		m_Logger.trace();
		return (UM_User) super.getFirstObject();
	}
	
	public UM_User getLastUser() throws UM_Exception {
		m_Logger.trace();
		return (UM_User) super.getLastObject();
	}
		
	public UM_User getUser(int index) throws UM_Exception {
		m_Logger.trace();
		return (UM_User) super.getObject(index);
	}

	@Override
	public void refresh() throws UM_Exception {
		m_Logger.trace();
		// The role filter is checked before the permission filter. Only the unfiltered branch
		// hands this list to storage; the filtered branches refill it from what storage reads.
		if(m_RoleFilter != null) {
			refillList(super.getStorage().getUsersUsingRole(m_RoleFilter));
		} else if (m_PermissionFilter != null) {
			refillList(super.getStorage().getUsersUsingPermission(m_PermissionFilter));
		} else {
			super.getStorage().refreshUsers(this);
		}
	}

}
