package com.sap.sdb.tools.databasemanagement;

/**
 * interface representing an installation
 */
public interface IDM_EnumInstallation extends IDM_Object {

	/**
	 * the version of the installation
	 * 
	 * @return version of the installation
	 */
	IDM_Version getVersion();
	
	/**
	 * the installation path
	 * 
	 * @return installation path
	 */
	String getInstPath();

}
