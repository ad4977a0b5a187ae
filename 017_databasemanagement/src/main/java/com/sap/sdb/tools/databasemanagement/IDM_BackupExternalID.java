package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup Medium External ID Interface
 * 
 */
public interface IDM_BackupExternalID {
	
	// state of the storage tool id of the backup medium
	
	public static final int DM_BACKUPEXTERNALID_STATE_UNKNOWN = 0;
	/**
	 * States are sequential codes starting with UNKNOWN at 0. Each one has a matching display name
	 * below.
	 */
	public static final int DM_BACKUPEXTERNALID_STATE_NONE = 1;
	public static final int DM_BACKUPEXTERNALID_STATE_AVAILABLE = 2;
	public static final int DM_BACKUPEXTERNALID_STATE_UNAVAILABLE = 3;
	
	public static final String DM_BACKUPEXTERNALID_STATE_NAME_UNKNOWN = "UNKNOWN";
	public static final String DM_BACKUPEXTERNALID_STATE_NAME_NONE = "NONE";
	public static final String DM_BACKUPEXTERNALID_STATE_NAME_AVAILABLE = "AVAILABLE";
	/**
	 * The display text is "NOT AVAILABLE", with a space and different wording from the constant
	 * name. Compare against this constant, never against text built from the name.
	 */
	public static final String DM_BACKUPEXTERNALID_STATE_NAME_UNAVAILABLE = "NOT AVAILABLE";

	/**
	 * Get the external stored id as string
	 * @return id as string 
	 * 		   null if external id is not present
	 * 		   could be also an empty string if external id is not present
	 * */
	public String getID();
	
	/**
	 * Get the external stored id state
	 * @return id state 
	 * were values based on IDM_BackupExternalID interface
	 * */
	public int getState();

	/**
	 * Get the external stored id state name
	 * @return id state name
	 * were values based on IDM_BackupExternalID interface
	 * */
	public String getStateName();
	
}
