package com.sap.sdb.tools.databasemanagement;

/**
 * Database Sequence Cache Interface
 * 
 */
public interface IDM_CacheSequence extends IDM_Cache {
	
	// only base methods
	
}
