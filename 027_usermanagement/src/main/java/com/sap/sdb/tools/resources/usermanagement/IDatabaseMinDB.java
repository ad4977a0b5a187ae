package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.usermanagement.UM_DatabaseMinDB;

/**
 * Wrapper for User Management DatabaseMinDB object.
 *
 */
public interface IDatabaseMinDB extends IDatabaseCommon {
	
	/**
	 * @return the internal counter-part
	 */
	public UM_DatabaseMinDB getDatabaseMinDB();
}
