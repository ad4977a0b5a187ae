package com.sap.sdb.tools.databasemanagement;

/**
 * Database OMS Data Cache Interface
 * 
 */
public interface IDM_CacheOMSData extends IDM_Cache {
	
	// only base methods
	
}
