package com.sap.sdb.tools.usermanagement;

/**
 * <code>UM_UserConnected</code> class encapsulates user connected
 * static process content.
 * 
 */
public class UM_UserConnected extends UM_User {

	/**
	 * Creates a new <code>UM_UserConnected</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @param umUserId
	 *            the user id
	 * @param umUserName the user name
	 * @exception UM_Exception
	 *                caused by the super class
	 */
	UM_UserConnected(IUM_Storage umStorage, UM_GUID umUserId, UM_Value umUserName) throws UM_Exception {
		// Identity and name are handled by UM_User; this subclass adds only the permission check
		// against the storage.
		super(umStorage, umUserId, umUserName);
		m_Logger.trace();
	}

	/**
	 * Creates a new <code>UM_UserConnected</code> object
	 * 
	 * @param umStorage
	 *            the used storage management
	 * @exception UM_Exception
	 *                caused by the super class
	 */
	UM_UserConnected(IUM_Storage umStorage) throws UM_Exception {
		super(umStorage);
		m_Logger.trace();
	}

	/**
	 * Checks if a connected user has the given permission
	 * 
	 * @param permission
	 *            a permission object
	 * @return true if the connected user has the requested permission
	 * @throws UM_Exception
	 */
	public boolean hasPermission( UM_Permission permission ) throws UM_Exception
	{
		m_Logger.trace();
		// Asks the storage about its connected user, not about the id or name passed to this
		// object's constructor.
		return super.getStorage().connectedUserHasPermission(permission);
	}

}
