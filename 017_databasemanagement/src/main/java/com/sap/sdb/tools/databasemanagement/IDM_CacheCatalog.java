package com.sap.sdb.tools.databasemanagement;

/**
 * Database Catalog Cache Interface
 * 
 */
public interface IDM_CacheCatalog extends IDM_Cache {
	
	// only base methods
	
}
