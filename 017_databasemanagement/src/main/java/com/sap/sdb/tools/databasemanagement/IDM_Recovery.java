/*
 * Recovery planning object over backup history items and backup media. Complete data history items
 * are refreshed and listed, and history items are prepared from a start item with an optional
 * until date. They are finalized with a first log page, and recovery items are finalized for a
 * backup medium and file number. The getNewAction overloads return IDM_RecoveryAction objects, and
 * getManager supplies the action manager.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.Date;
import java.util.EnumSet;

public interface IDM_Recovery extends IDM_DatabaseObject {
    
    public static enum DM_RECOVERY_TYPE {
        /**
         * Each type carries display text read through getText. UNKNOWN keeps its own name as text,
         * while the others use phrases such as LAST BACKUP.
         */
        UNKNOWN("UNKNOWN"), LAST("LAST BACKUP"), SELECTED("SELECTED BACKUP"), MEDIUM("SPECIFIED MEDIUM");

        private final String text;

        private DM_RECOVERY_TYPE(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

    };

    /**
     * Raw EnumSet of the two types whose text names a backup, LAST and SELECTED. Because it is
     * raw, contains accepts any object without a compile-time type check.
     */
    public static final EnumSet DM_RECOVERY_TYPE_HISTORY = EnumSet.of(DM_RECOVERY_TYPE.LAST, DM_RECOVERY_TYPE.SELECTED);

    // states
    public static final int DM_RECOVERY_STATE_NONE = 0;

    public static final int DM_RECOVERY_STATE_CURRENT = 1;

    public static final int DM_RECOVERY_STATE_RUNNING = 2;

    public static final int DM_RECOVERY_STATE_READY = 3;

    public static final int DM_RECOVERY_STATE_ERROR = 4;

    // prepared history items
    
    public void refreshCompleteDataHistoryItems() throws DM_Exception; // from complete history

    public IDM_BackupHistoryItem getCompleteDataHistoryItem(
            IDM_BackupHistoryItem preparedHistoryItem);

    /**
     * The two overloads differ only by an extra Date untilDate, the same extra argument that the
     * second prepareHistoryItems overload takes.
     */
    public IDM_BackupHistoryItem[] getCompleteDataHistoryItems(
            boolean withException);

    public IDM_BackupHistoryItem[] getCompleteDataHistoryItems(
            boolean withException, Date untilDate);
    
	/**
	 * Takes a single history item and answers with a boolean. Unlike the refresh and prepare
	 * methods, it declares no DM_Exception.
	 */
	public boolean canUseWithoutInitialization(IDM_BackupHistoryItem historyItem);
    
    public void prepareHistoryItems(IDM_BackupHistoryItem startItem) throws DM_Exception;

    public void prepareHistoryItems(IDM_BackupHistoryItem startItem, Date untilDate) throws DM_Exception;

    /**
     * Prepared results come as one complete item but as arrays of incremental and log items.
     */
    public IDM_BackupHistoryItem getPreparedCompleteHistoryItem();

    public IDM_BackupHistoryItem[] getPreparedIncrementalHistoryItems();

    public IDM_BackupHistoryItem[] getPreparedLogHistoryItems();

    // final history items
    
    public void finalizeHistoryItems(
            IDM_BackupHistoryItem startHistoryItem, IDM_LongValue firstPage);

    public IDM_BackupHistoryItem[] getFinalHistoryItems();

    public IDM_BackupHistoryItem getFinalCompleteHistoryItem();

    public IDM_BackupHistoryItem getFinalIncrementalHistoryItem();

    public IDM_BackupHistoryItem[] getFinalLogHistoryItems();
    
    /**
     * Only this method, refreshCompleteDataHistoryItems and the two prepareHistoryItems overloads
     * declare DM_Exception here; the finalize methods and getNewAction do not.
     */
    public void refreshDetailsForHistoryItems(IDM_BackupHistoryItem[] items, boolean funcInFile) throws DM_Exception;

    // final recovery items for backup media
    
    public void finalizeRecoveryItems();

    /**
     * These are a no-argument overload and a medium plus file-number overload, mirroring the first
     * two getNewAction overloads.
     */
    public void finalizeRecoveryItems(IDM_BackupMedium medium, int fileNumber);

    public IDM_BackupMedium getFinalBackupMedium();

    public IDM_RecoveryItem[] getFinalRecoveryItems();

    public Date getPreparedUntilDate();

    // actions

    public IDM_ActionManager getManager();

    /**
     * The overloads take nothing, a medium with a file number, or a start history item, the same
     * inputs that finalizeRecoveryItems and prepareHistoryItems take.
     */
    public IDM_RecoveryAction getNewAction();

    public IDM_RecoveryAction getNewAction(IDM_BackupMedium medium, int fileNumber);

    public IDM_RecoveryAction getNewAction(IDM_BackupHistoryItem startItem);

}
