/*
 * Numbered recovery entry that links a backup history item to medium, device, backup type,
 * external backup ID and log file number details. It also has a settable int state.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_RecoveryItem extends IDM_Object, IDM_NumberedItem {
    
    /**
     * Item type codes 0 to 2 are plain ints, like the value getType returns.
     */
    public static final int DM_RECOVERYITEM_TYPE_SINGLE = 0;

    public static final int DM_RECOVERYITEM_TYPE_PARALLEL = 1;

    public static final int DM_RECOVERYITEM_TYPE_REPLACE = 2;

    public IDM_BackupHistoryItem getBackupHistoryItem();

    public int getType();
    
    public String getLabel();

    public String getMediumName();

    public int getBackupType();

    public String getBackupTypeName();

    public String getDevice();

    public int getDeviceType();

    public String getExternalBackupID();

    /**
     * The log file number is available both as an int and as a string.
     */
    public int getLogFileNumber();

    public String getLogFileNumberString();

    public String getFullDeviceName();

    public IDM_BackupMedium getMediumForRecovery();

    public int getState();
    
    public void setState(int state);

    /**
     * Takes an external backup ID, the same kind of value getExternalBackupID returns.
     */
    public void replaceDevice(String externalBackupID);
    
}
