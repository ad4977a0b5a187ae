package com.sap.sdb.tools.databasemanagement;

/**
 * Database History Undo Cache Interface
 * 
 */
public interface IDM_CacheHistoryUndo extends IDM_Cache {
	
	// only base methods
	
}
