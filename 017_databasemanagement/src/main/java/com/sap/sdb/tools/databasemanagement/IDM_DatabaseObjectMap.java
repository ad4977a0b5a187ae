package com.sap.sdb.tools.databasemanagement;

/**
 * A map with a database.
 * 
 */
public interface IDM_DatabaseObjectMap extends IDM_ObjectMap {

	/**
	 * Returns the corresponding database
	 * 
	 * @return the corresponding database
	 */
	IDM_Database getDatabase();

	/**
	 * Force a disposition of all sub objects.
	 * 
	 * @see IDM_DatabaseObject#dispose()
	 */
	void dispose();
}
