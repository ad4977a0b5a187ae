package com.sap.sdb.tools.databasemanagement;

/**
 * interface for the installations
 */
public interface IDM_EnumInstallations extends IDM_ServerObjectMap, IDM_Refreshable {

	/**
	 * the installations
	 * 
	 * @return installations of this server
	 */
	IDM_EnumInstallation[] getInstallations();

}
