package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup Interface
 * 
 */
public interface IDM_Backup extends IDM_DatabaseObject, IDM_MonitorObject {
	
	// TYPES
	// values of the M_BACKUP_HISTORY STATE field
	
	public final static int DM_BACKUP_TYPE_UNKNOWN = 0;
	/**
	 * Type values are single bits (1, 2, 4, 8), so they can be OR-ed into masks like the ones
	 * below. UNKNOWN (0) sets no bit and matches no mask.
	 */
	public final static int DM_BACKUP_TYPE_COMPLETE = 1;
	public final static int DM_BACKUP_TYPE_INCREMENTAL = 2;
	public final static int DM_BACKUP_TYPE_LOG = 4; 
	public final static int DM_BACKUP_TYPE_AUTOLOG = 8; 
	
	/**
	 * Both log kinds together: LOG | AUTOLOG = 4 | 8 = 12.
	 */
	public final static int DM_BACKUP_TYPE_MASK_LOG = DM_BACKUP_TYPE_LOG | DM_BACKUP_TYPE_AUTOLOG;
	/**
	 * All four known types: 1 | 2 | 4 | 8 = 15.
	 */
	public final static int DM_BACKUP_TYPE_MASK_ALL = DM_BACKUP_TYPE_COMPLETE | DM_BACKUP_TYPE_INCREMENTAL | DM_BACKUP_TYPE_LOG | DM_BACKUP_TYPE_AUTOLOG;

	/**
	 * Only COMPLETE, INCREMENTAL, LOG and AUTOLOG have a matching type bit. DATA, PAGES and AUTO
	 * are names without a bit constant here.
	 */
	public final static String DM_BACKUP_TYPE_NAME_COMPLETE = "COMPLETE DATA";
	public final static String DM_BACKUP_TYPE_NAME_INCREMENTAL = "INCREMENTAL DATA";
	public final static String DM_BACKUP_TYPE_NAME_LOG = "LOG";
	public final static String DM_BACKUP_TYPE_NAME_AUTOLOG = "AUTOLOG";
	public final static String DM_BACKUP_TYPE_NAME_DATA = "DATA";
	public final static String DM_BACKUP_TYPE_NAME_PAGES = "PAGES";
	public final static String DM_BACKUP_TYPE_NAME_AUTO = "AUTO";
	public final static String DM_BACKUP_TYPE_NAME_UNKNOWN = "UNKNOWN";
	
	// values of the M_BACKUP_DEVICES BACKUPMEDIUMTYPE field

	public final static int DM_BACKUP_DEVICE_TYPE_UNKNOWN = 0;
	/**
	 * Device types are single bits too (1, 2, 4), so they can be combined the same way as backup
	 * types.
	 */
	public final static int DM_BACKUP_DEVICE_TYPE_FILE = 1;
	public final static int DM_BACKUP_DEVICE_TYPE_TAPE = 2;
	public final static int DM_BACKUP_DEVICE_TYPE_PIPE = 4;
	
	public final static String DM_BACKUP_DEVICE_TYPE_NAME_FILE = "FILE";
	public final static String DM_BACKUP_DEVICE_TYPE_NAME_TAPE = "TAPE";
	public final static String DM_BACKUP_DEVICE_TYPE_NAME_PIPE = "PIPE";

	// USAGE
    public final static int DM_BACKUP_ACTION_ID_UNKNOWN = 0; 
	/**
	 * Action IDs are plain sequential numbers, not bits, so they cannot be OR-combined.
	 */
	public final static int DM_BACKUP_ACTION_ID_SAVEONLINE = 1;
	public final static int DM_BACKUP_ACTION_ID_SAVEADMIN = 2;
	public final static int DM_BACKUP_ACTION_ID_RESTORE = 3;
    public final static int DM_BACKUP_ACTION_ID_HISTLOST = 4;
	
	// RETURN CODES
	public final static int DM_BACKUP_RC_OK = 0;
	/**
	 * Every return code except OK is negative.
	 */
	public final static int DM_BACKUP_RC_REPLACE = -8020;
	public final static int DM_BACKUP_RC_INVALID_FILE = -3004;
	public final static int DM_BACKUP_RC_FILE_SKIPPED = -7075;

	/**
	 * Get the backup media
	 * @return IDM_BackupMedia object with the backup media
	 * */
	public IDM_BackupMedia getMedia();
	
	/**
	 * Get the backup history
	 * @return IDM_BackupHistory object with the backup history
	 * */
	public IDM_BackupHistory getHistory();
	
	/**
	 * Returns an object of backup history items
	 * @return IDM_BackupHistoryItems object of backup 
	 *         history items
	 * */
	public IDM_BackupHistoryItems getHistoryItems();
	
	/**
	 * Get the manager of backup actions
	 * */
	public IDM_ActionManager getManager();
	
	/**
	 * Get a new backup action
	 * @return null if could not create the action
	 *         IDM_BackupAction object with current
	 *         action
	 * */
	public IDM_BackupAction getNewAction();
	
	/**
	 * Get a list of the possible backup type names 
	 * */
	public String[] getBackupTypeNames(int type);

	/**
	 * Get a list of the possible backup device type names 
	 * */
	public String[] getDeviceTypeNames(int type);
	
	/**
	 * Get a list of the possible backup tool names 
	 * */
	public String[] getBackupToolNames();
	
}
