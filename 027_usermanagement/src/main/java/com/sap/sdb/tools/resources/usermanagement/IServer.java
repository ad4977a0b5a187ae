package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.usermanagement.UM_Server;

/**
 * Wrapper for User Management Server object.
 *
 */
public interface IServer extends IResource, IUserManagementObject {
	
	/**
	 * @return the internal counter-part
	 */
	public UM_Server getServer();
	
	/**
	 * @return Registration preferences for this server.
	 */
	public IServerRegistrationPreferences getRegistrationPreferences();
	
	/**
	 * Synchronize the database registration for this server.
	 * 
	 * @param databaseWhitelist Names of databases to update registration state for.
	 */
	public void updateDatabases(final String[] databaseWhitelist);
}
