package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceExtension;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;

import java.util.Collection;

/**
 * Wrapper for User Management ConnectionKey object.
 *
 */
public interface IConnectionKey extends IResource, IUserManagementObject {
	
	/**
	 * Return the Database for this ConnectionKey
	 */
	public IDatabaseCommon getDatabase();
	
	public UM_ConnectionKey getConnectionKey();
	
	public void setConnectionKey(UM_ConnectionKey connectionKey);
	
	public UM_DatabaseSession getDatabaseSession();
	
	public void logout();
	
	/**
	 * Pairs with executeRefresh, as in IDatabaseCommon: prepareRefresh collects the pending
	 * changes, getToRemove exposes them, executeRefresh applies them to the children.
	 */
	public void prepareRefresh();
	/**
	 * Set of resources to remove
	 */
	public Collection<IResourceExtension> getToRemove();
	
	public void executeRefresh();
}
