package com.sap.sdb.tools.databasemanagement;

/**
 * A database, available on a server
 * 
 */
public interface IDM_EnumDatabase extends IDM_ServerObject {

	/**
	 * Returns the name of the database.
	 * @return the name of the database
	 */
	String getName();

	/**
	 * Returns the version of the database.
	 * @return the version of the database
	 */
	IDM_Version getVersion();
	
	/**
	 * Returns the installation path of the database.
	 * @return the installation path of the database
	 */
	String getInstPath();
	
	/**
	 * Returns the kernel of the database.
	 * @return the kernel of the database
	 */	
	String getKernel();
	
	/**
	 * Returns the state of the database.
	 * @return the state of the database
	 */		
	String getState();
}
