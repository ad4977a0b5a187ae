/*
 * Recovery action tied to an IDM_Recovery and an IDM_Session. It records the recovery type,
 * whether to initialize first, the first log page and an until date. It holds the chosen backup
 * history items and recovery items, with a current one of each, and exposes results. prepare takes
 * the selections, and next, replace, ignore and restart are the stepping calls.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.Date;

public interface IDM_RecoveryAction extends IDM_DatabaseAction {

    /**
     * Action states are numbered 6 to 9, separate from the command codes 0 to 5 below even where
     * names overlap: RESTART is state 9 but command 4.
     */
    public static final int DM_RECOVERY_ACTION_STATE_STARTING = 6;

    public static final int DM_RECOVERY_ACTION_STATE_NEXT = 7;

    public static final int DM_RECOVERY_ACTION_STATE_REPLACE = 8;

    public static final int DM_RECOVERY_ACTION_STATE_RESTART = 9;

    /**
     * Command codes 0 to 5 are plain ints, the same type getCurrentCommand returns.
     */
    public static final int COMMAND_NONE = 0;

    public static final int COMMAND_START = 1;

    public static final int COMMAND_REPLACE = 2;

    public static final int COMMAND_IGNORE = 3;

    public static final int COMMAND_RESTART = 4;

    public static final int COMMAND_CANCEL = 5;

    public IDM_Recovery getRecovery();

    public String getName();

    public IDM_Recovery.DM_RECOVERY_TYPE getRecoveryType();

    public void setRecoveryType(IDM_Recovery.DM_RECOVERY_TYPE recoverType);

    public boolean isInitilizeDatabaseBeforeRecovery();

    public void setInitilizeDatabaseBeforeRecovery(boolean initializeDatabaseBeforeRecovery);

    public IDM_LongValue getFirstLogPage();

    public void setFirstLogPage(IDM_LongValue firstLogPage);

    /**
     * getRecoveryUntil returns an IDM_DateValue, while setRecoveryUntil takes a java.util.Date, so
     * the two sides use different types.
     */
    public IDM_DateValue getRecoveryUntil();

    public void setRecoveryUntil(Date recoveryUntil);

    public IDM_BackupHistoryItem[] getBackupHistoryItems();

    public IDM_RecoveryItem[] getRecoveryItems();

    public IDM_BackupHistoryItem getBackupHistoryItem(int number);

    /**
     * Takes an int number, the same kind of number IDM_RecoveryItem carries as an
     * IDM_NumberedItem.
     */
    public IDM_RecoveryItem getRecoveryItem(int number);

    public IDM_BackupHistoryItem getNextBackupHistoryItemToResolve();

    public IDM_BackupHistoryItem getCurrentBackupHistoryItem();

    public IDM_RecoveryItem getCurrentRecoveryItem();

    public boolean mustReplaced();

    public boolean canIgnore();

    public IDM_BackupResult[] getResults();

    public IDM_BackupResult getLastResult();

    /**
     * prepare takes separate arrays of history items and recovery items and declares no exception,
     * unlike next, replace, ignore and restart.
     */
    public void prepare(IDM_BackupHistoryItem[] selectedHistoryItems, IDM_RecoveryItem[] selectedRecoveryItems);

    public void next() throws DM_Exception;

    public void replace() throws DM_Exception;

    public void ignore() throws DM_Exception;

    public void restart() throws DM_Exception;

    // helper

    public int getCurrentCommand();

    public IDM_Session getSession();

}
