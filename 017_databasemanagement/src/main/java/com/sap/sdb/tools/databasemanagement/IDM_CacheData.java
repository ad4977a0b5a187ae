package com.sap.sdb.tools.databasemanagement;

/**
 * Database Data Cache Interface
 * 
 */
public interface IDM_CacheData extends IDM_Cache {
	
	// only base methods
	
}
