package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.usermanagement.UM_Landscape;

/**
 * Wrapper for User Management Landscape object.
 *
 */
public interface ILandscape extends IResource, IUserManagementObject {
	
	/**
	 * @return the internal counter-part
	 */
	public UM_Landscape getLandscape();
	
	/**
	 * Unlike the other getters, this returns the concrete impl Server class rather than IServer.
	 */
	public Server[] getServerResources();
}
