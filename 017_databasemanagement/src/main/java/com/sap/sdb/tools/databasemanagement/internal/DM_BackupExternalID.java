package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID;

/**
 * Class which represents the external identifier of a backup and its state
 *
 */
public class DM_BackupExternalID implements IDM_BackupExternalID {

	/**
	 * Identifier is in a medium string 
	 */
    public static final int BACKUP_EXTERNALID_FORMAT_MEDIUM  = 0;
	
	/**
	 * Identifier is in a history string 
	 */
    public static final int BACKUP_EXTERNALID_FORMAT_HISTORY = 1;

	private static final String KEY_EXTID_STATE_NONE    = "NONE";  //$NON-NLS-1$
	private static final String KEY_EXTID_STATE_AVAILABLE	= "AVAI";  //$NON-NLS-1$
	private static final String KEY_EXTID_STATE_UNAVAILABLE = "UNAV";  //$NON-NLS-1$

	private String id = null;
	private int    state;
	
	public DM_BackupExternalID(String data, int format) {
		// An unknown format, like the medium format, leaves id null and state 0.
		switch (format) {
			case BACKUP_EXTERNALID_FORMAT_MEDIUM:
				analyzeMedium(data);
				break;
			case BACKUP_EXTERNALID_FORMAT_HISTORY:
				analyzeHistory(data);
				break;
			default:
		}
	}
	
	/** 
	 * @see com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID#getID()
	 */
	public String getID() {
		return id;
	}

	/** 
	 * @see com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID#getState()
	 */
	public int getState() {
		return state;
	}

	/** 
	 * @see com.sap.sdb.tools.databasemanagement.IDM_BackupExternalID#getStateName()
	 */
	public String getStateName() {
		switch (state) {
			case DM_BACKUPEXTERNALID_STATE_NONE: return "NONE"; //$NON-NLS-1$
			case DM_BACKUPEXTERNALID_STATE_AVAILABLE: return "AVAILABLE"; //$NON-NLS-1$
			case DM_BACKUPEXTERNALID_STATE_UNAVAILABLE: return "NOT AVAILABLE"; //$NON-NLS-1$
			
			default: return "UNKNOWN"; //$NON-NLS-1$
		}
	}

	/**
	 * Reads the state prefix and the identifier between the first two '|'
	 */
	private void analyzeHistory(String data) {
		int pos1, pos2;

		// The prefixes are checked in order. Any other prefix gives state 0, which getStateName
		// reports as "UNKNOWN".
		if (data.startsWith(KEY_EXTID_STATE_NONE)) {
			state = DM_BACKUPEXTERNALID_STATE_NONE;
		}
		else if (data.startsWith(KEY_EXTID_STATE_AVAILABLE)) {
			state = DM_BACKUPEXTERNALID_STATE_AVAILABLE;
		}
		else if (data.startsWith(KEY_EXTID_STATE_UNAVAILABLE)) {
			state = DM_BACKUPEXTERNALID_STATE_UNAVAILABLE;
		}
		else {
			state = DM_BACKUPEXTERNALID_STATE_UNKNOWN;
		}
		pos1 = data.indexOf("|"); //$NON-NLS-1$
		// When there is no '|', pos2 is ignored and id stays null.
		pos2 = data.indexOf("|", pos1+1); //$NON-NLS-1$
		if (pos1>=0) {
			if (pos2>=0) {
				// For "AVAI| X |rest", state is 2 and id is "X". Without a second '|', the rest of
				// the string after the first one is taken.
				id = data.substring(pos1+1, pos2).trim();
			}
			else {
				id = data.substring(pos1+1).trim();
			}
		}
	}
	
	private void analyzeMedium(String data) {
		// the medium format is not analyzed
	}
}
