package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_UserConnected;

/**
 * Wrapper for User Management ConnectedUser object.
 *
 */
public interface IConnectedUser extends IUserManagementObject {
	
	/**
	 * Gives access to the User Management object this resource wraps.
	 */
	public UM_UserConnected getConnectedUser();
}
