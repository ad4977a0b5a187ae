package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup Action Interface
 * 
 */
public interface IDM_BackupAction extends IDM_DatabaseAction {

	// INTERNAL TYPES

	/*
	 * additional status code 
	 * for database backup actions
	 * Action states:
	 * 
	 * Prepared
	 * Starting (Initializing)
	 * Started (backup is running)
	 * Replace (needs new labels)
	 * Canceling (action canceling)
	 * Canceled (action canceled)
	 * Running (backup is ended sucessful)
	 * Warning (backup started, but an warning occured)
	 * Failed (backup is ended with errors)
	 * 
	 */

	public final static int DM_BACKUP_ACTION_STATE_STARTING = 6;
	/**
	 * STARTING (6) and REPLACE (7) are added to the general action states.
	 * IDM_CreateDatabaseAction uses 6 and 7 for other states, so a state value has meaning only
	 * together with the kind of action that reports it.
	 */
	public final static int DM_BACKUP_ACTION_STATE_REPLACE = 7;

	/**
	 * These are the values returned by getCurrentCommand(). They are sequential codes, not bits,
	 * so one int holds exactly one current command.
	 */
	public final static int COMMAND_NONE = 0;
	public final static int COMMAND_START = 1;
	/**
	 * REPLACE and IGNORE are the two answers to a label change, matching replace() and ignore().
	 * Whether ignoring is allowed is reported by canIgnore().
	 */
	public final static int COMMAND_REPLACE = 2;
	public final static int COMMAND_IGNORE = 3;
	public final static int COMMAND_CANCEL = 4;
	/**
	 * AUTOLOGON and AUTOLOGOFF correspond to activateAutoLog() and deactivateAutoLog().
	 */
	public final static int COMMAND_AUTOLOGON = 5;
	public final static int COMMAND_AUTOLOGOFF = 6;

	/**
	 * Get the current backup object
	 * @return null if no backup is available
	 *         IDM_Backup object for the 
	 *         current backup action
	 * */
	public IDM_Backup getBackup();
	
	/**
	 * Get name of the backup action
	 * @return name of the backup action
	 * */
	public String getName();
	
	/**
	 * Get type of the backup action
	 * @return type of the backup action
	 * */
	public int getBackupType();
	
	/**
	 * Get type name of the backup action
	 * @return type name of the backup action
	 * */
	public String getBackupTypeName();
	
	/**
	 * Set type of the backup action
	 * @param type type of the backup action
	 * */
	public void setBackupType(int type);
	
	/**
	 * Get medium to use for backup
	 * Should set before start of the action
	 * @return null if no medium was set for the backup 
	 * */
	public IDM_BackupMedium getMedium();

	/**
	 * Set medium for backup
	 * Should set before start of the action
	 * @param medium medium to use for backup
	 * */
	public void setMedium(IDM_BackupMedium medium);
	
	/**
	 * Get migration backup state of the backup action
	 * @return true if migration backup
	 * */
	public boolean getForMigration();
	
	/**
	 * Set migration backup state of the backup action
	 * @param migration true if migration backup
	 * */
	public void setForMigration(boolean migration);
	
	/**
	 * Get auto log state for backup action
	 * @return true if autolog is set
	 * */
	public boolean getAutoLog();
	
	/**
	 * Set auto log state for backup action
	 * @param autolog true if autolog is set
	 * */
	public void setAutoLog(boolean autolog);
	
	/**
	 * Gets the next device URI
	 * @return the next device URI
	 * */
	public String getNextDevice();
	
	/**
	 * Set the next device URI
	 * @param nextDevice the next device URI
	 * */
	public void setNextDevice(String nextDevice);

	/**
	 * Check change of labels is required  
	 * @return true change of labels is required
	 * */
	public boolean mustReplaced();
	
	/**
	 * Check ignoring of the change of labels is possible  
	 * @return true ignoring of the change of labels is possible
	 * */
	public boolean canIgnore();
	
	/**
	 * Get the results of the backup action
	 * @return null if no results are available
	 * */
	public IDM_BackupResult[] getResults();
	
	/**
	 * Get label, which must be replaced for replace action  
	 * @return null if no label to replace is set
	 * */
	public IDM_BackupResult getLastResult();
	
	/**
	 * Execute replace of labels for this backup action  
	 * */
	public void replace() throws DM_Exception;
	
	/**
	 * Execute replace of labels for this backup action
	 * with next new device
	 * */
	public void replace(String nextDevice) throws DM_Exception;
	
	/**
	 * Execute ignore replace of labels for this backup action  
	 * */
	public void ignore() throws DM_Exception;
	
	/**
	 * Activate autolog for backup action  
	 * */
	public void activateAutoLog() throws DM_Exception;
	
	/**
	 * Deactivate autolog for backup action  
	 * */
	public void deactivateAutoLog() throws DM_Exception;

	/**
	 * Get the current command of the backup action
	 * @return one of the COMMAND_ constants
	 * */
	public int getCurrentCommand();
	
	/**
	 * Get the current session of the action
	 * @return session or null if the session is not opened
	 * */
	public IDM_Session getSession();

}
