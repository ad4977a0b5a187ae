package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import java.util.Collection;
import java.util.Map;

/**
 * Wrapper for User Management DatabaseCommon object.
 *
 */
public interface IDatabaseCommon extends IResource, IUserManagementObject {
	
	/**
	 * @return the internal counter-part
	 */
	public UM_DatabaseCommon getDatabase();
	
	/**
	 * @return the server host name
	 */
	public String getServerName();
	
	/**
	 * @return the database name
	 */
	public String getDatabaseName();
	
	/**
	 * @return the complete name (servername + database name)
	 */
	public String getFullName();
	
	/**
	 * @return the server display name
	 */
	public String getServerLabel();
	
	/**
	 * @return the full display name
	 */
	public String getFullLabel();
	
	/**
	 * Adds a new connectionkey.
	 * @param keyName key name
	 * @param userName user name
	 * @param password user password
	 * @return the ConnectionKey
	 */
	public UM_ConnectionKey addConnectionKey(String keyName, String userName, String password)
		throws UM_Exception;
	
	/**
	 * Removes a specific ConnectionKey based on its name.
	 * 
	 * @param keyName name of to be removed ConnectionKey
	 */
	public void removeConnectionKey(String keyName)
		throws UM_Exception;
	
	/**
	 * Prepare to refresh the children for the maintaining resource.
	 * i.e. store changed/deleted/added resources.
	 */
	public void prepareRefresh() throws UM_Exception;
	
	/**
	 * Get the map of elements to update
	 */
	public Map<IConnectionKey, UM_ConnectionKey> getToUpdate();
	
	/**
	 * Get the set of elements to remove
	 */
	public Collection<IConnectionKey> getToRemove();
	
	/**
	 * Get the set of elements to add
	 */
	public Collection<UM_ConnectionKey> getToAdd();
	
	/**
	 * Execute the refresh on the children of the maintaining resource.
	 */
	public void executeRefresh();
}
