package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup Medium History Check Interface
 * 
 */
public interface IDM_BackupHistoryMediumCheck extends IDM_Object {
	
	/** Resolve options to apply differencies between backupmedium and backuphistoryitem */
	public enum DM_BACKUPMEDIUMCHECK_RESOLVE {UNKNOWN, CREATE, CREATETEMP, CHANGE, IGNORE};
	
	/** Property key to define the resolve option
	 *  based on DM_BACKUPMEDIUMCHECK_RESOLVE. */
	public final static String DM_BACKUPMEDIUMCHECK_PROPERTY_RESOLVE = "RESOLVE";
	
	/**
	 * Check medium and history item
	 * */
	void check();
	
	/**
	 * Returns the backup history item object
	 * @return backup history item
	 * */
	IDM_BackupHistoryItem getBackupHistoryItem();
	
	/**
	 * Returns the backup medium from backup history item
	 * @return backup medium
	 * */
	IDM_BackupMedium getBackupMediumFromHistory();
	
	/**
	 * Returns the backup medium
	 * @return backup medium
	 * */
	IDM_BackupMedium getBackupMedium();
	
	/**
	 * Returns true if medium and history item are similar
	 * @return true if medium and history item are similar 
	 * */
	boolean isOK();
	
	/**
	 * Returns true if medium does not exist
	 * @return true if medium does not exist
	 * */
	boolean isNotExists();
	
	/**
	 * Returns true if medium has diff backup type
	 * @return true if medium has diff backup type
	 * */
	boolean isDiffBackupType();
	
	/**
	 * Returns true if medium has diff devices count
	 * @return true if medium hasdiff devices count
	 * */
	boolean isDiffDevicesCount();
	
	/**
	 * Returns true if medium has diff devices
	 * @return true if medium has diff devices
	 * */
	boolean isDiffDevices();
	
	/**
	 * Returns true if medium has diff tool type
	 * @return true if medium has diff tool type
	 * */
	boolean isDiffToolType();
	
	/**
	 * Returns true if differencies are resolved
	 * @return true if differencies are resolved
	 * */
	boolean isResolved();
	
	/**
	 * Resolve medium and history item
	 * @param resolve
	 * */
	void resolve(DM_BACKUPMEDIUMCHECK_RESOLVE resolve);
	
	/**
	 * Returns the resolve option
	 * @return the resolve option
	 * */
	DM_BACKUPMEDIUMCHECK_RESOLVE getResolve();
	
	/**
	 * Create the backupmedium 
	 * for recovery
	 * */
    void createBackupMediumForRecovery() throws DM_Exception;
	
    /**
	 * Returns the backupmedium 
	 * for recovery
	 * */
    IDM_BackupMedium getBackupMediumForRecovery();
	
}
