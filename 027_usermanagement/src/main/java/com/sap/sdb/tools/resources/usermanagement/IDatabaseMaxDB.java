package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * Wrapper for User Management DatabaseMaxDB object.
 *
 */
public interface IDatabaseMaxDB extends IDatabaseCommon {
	
	/**
	 * @return the internal counter-part
	 */
	public UM_DatabaseMaxDB getDatabaseMaxDB();
	
	/**
	 * Logout from database
	 */
	public void logout();
}
