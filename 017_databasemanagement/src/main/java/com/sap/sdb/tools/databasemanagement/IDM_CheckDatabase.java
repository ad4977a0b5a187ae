package com.sap.sdb.tools.databasemanagement;

/**
 * Database Check Database Interface
 * 
 */
public interface IDM_CheckDatabase extends IDM_DatabaseObject {
	
	/**
	 * Returns true if the extended check against the whole
	 * database is possible.
	 * @return extended check is possible
	 * */
	boolean isExtendedCheckPossible();
	
    /**
	 * Execute online database check.
	 * */
    void checkOnline(boolean extended, boolean quick) throws DM_Exception;
	
    /**
	 * Execute admin database check.
     * @param extended checking of each row of all tables etc.
	 * */
	void checkAdmin(boolean extended) throws DM_Exception;
		
	/**
	 * Execute database table check.
	 * @param table name of table
     * @param extended checking of each row of all tables etc.
     * @param indexes checking of indexes
     * @param repair repairing corrupted tables 
	 * */
	void checkTable(String table, boolean extended, boolean indexes, boolean repair) throws DM_Exception;

}
