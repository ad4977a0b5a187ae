package com.sap.sdb.tools.databasemanagement;

/**
 * Database SQL Data Cache Interface
 * 
 */
public interface IDM_CacheSQLData extends IDM_Cache {
	
	// only base methods
	
}
