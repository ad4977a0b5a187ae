package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup Label Interface
 * 
 */
public interface IDM_BackupLabel extends IDM_BackupResult {

}
