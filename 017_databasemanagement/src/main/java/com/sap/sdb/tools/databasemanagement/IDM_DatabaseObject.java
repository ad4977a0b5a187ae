package com.sap.sdb.tools.databasemanagement;

/**
 * Extended object with database pointer.
 * 
 */
public interface IDM_DatabaseObject extends IDM_Object {

	/**
	 * The database
	 * 
	 * @return the corresponding database
	 */
	IDM_Database getDatabase();

	/**
	 * Disposes this object and the elements belonging to it, which are not
	 * disposed yet.
	 */
	void dispose();

}
