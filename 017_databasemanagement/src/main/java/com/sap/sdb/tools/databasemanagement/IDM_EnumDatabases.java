package com.sap.sdb.tools.databasemanagement;

/**
 * A list of IDM_EnumDatabase
 * 
 */
public interface IDM_EnumDatabases extends IDM_ServerObjectMap, IDM_Refreshable {
	
	/**
	 * Method to refresh contents of databases
	 * 
	 * @param details Should details about database also be delivered like state and kernel
	 * @param refresh refresh flag
	 * @throws DM_Exception
	 */
	void refresh(boolean details, boolean refresh) throws DM_Exception;
	
	/**
	 * Returns the databases that are available on the corresponding server
	 * @return the databases that are available on the corresponding server
	 */
	IDM_EnumDatabase[] getDatabases();

	/**
	 * Checks if a database with the name exists on the server
	 *
	 * @param databaseName the name of the database to check
	 * @return true if a database with such a name exists on the server, otherwise false
	 */
	boolean exists(String databaseName);
}
