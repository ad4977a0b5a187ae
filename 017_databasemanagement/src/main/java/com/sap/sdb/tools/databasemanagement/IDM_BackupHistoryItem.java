package com.sap.sdb.tools.databasemanagement;

import java.util.Date;

/**
 * Database Backup History Item Interface
 * 
 */
public interface IDM_BackupHistoryItem extends IDM_DatabaseObject, IDM_NumberedItem {

	/**
	 * Should return the value of a specific column. 
	 * Use IDM_BackupHistory interface constants.
	 * @return value of the column matching to the IDM_BackupHistoryItem constant.
	 * */
	String getValue(int column);
	
	/**
	 * Get first SYSKEY column of an item
	 * @return value of the column
	 * */
	String getSysKey();
	
	/**
	 * Get LABEL column of an item
	 * @return value of the column
	 * */
	String getLabel();
	
	/**
	 * Get LABEL column of an item converted to int
	 * @return value of the column converted to int or -1 if the column
	 * could not convert 
	 * */
	int getLabelNum();
	
	/**
	 * Get ACTION column of an item
	 * @return value of the column
	 * */
	String getAction();
	
	/**
	 * Get DBSTAMP1 column of an item
	 * @return value of the column
	 * */
	Date getDBStamp1();
	
	/**
	 * Get DBSTAMP2 column of an item
	 * @return value of the column
	 * */
	Date getDBStamp2();
	
	/**
	 * Get STARTDATE column of an item
	 * @return value of the column
	 * */
	Date getStartDate();
	
	/**
	 * Get STOPDATE column of an item
	 * @return value of the column
	 * */
	Date getStopDate();
	
	/**
	 * Get LOGPAGE column of an item
	 * @return value of the column
	 * */
	long getLogPage();
	
	/**
	 * Get FROMPAGE column of an item
	 * @return value of the column
	 * */
	long getFromPage();
	
	/**
	 * Get TOPAGE column of an item
	 * @return value of the column
	 * */
	long getToPage();
	
	/**
	 * Get LOGREQUIRED column of an item
	 * @return value of the column
	 * */
	boolean getLogRequired();
	
	/**
	 * Get MEDIUMNAME column of an item
	 * @return value of the column
	 * */
	String getMediumName();
	
	/**
	 * Get PAGES column of an item
	 * @return value of the column
	 * */
	long getPages();
	
	/**
	 * Get VOLUMES column of an item
	 * @return value of the column
	 * */
	int getVolumes();
	
	/**
	 * Get RETURNCODE column of an item
	 * @return value of the column
	 * */
	int getReturnCode();
	
	/**
	 * Get RETURNTEXT column of an item
	 * @return value of the column
	 * */
	String getReturnText();
	
	/**
	 * Get the type of the backup
	 * IDM_Backup constants
	 */
	int getBackupType();
	
	/**
	 * Get the type of the backup operation
	 * IDM_Backup constants
	 */
	int getBackupAction();
	
	/**
	 * Get the name of the backup type
	 * IDM_Backup constants
	 * */
	String getBackupTypeName();
	
	/**
	 * Get the medium of the backup history item
	 * */
	IDM_BackupMedium getMedium();
	
	/**
	 * Returns if action is save
	 * @return if action is save
	 * */
	boolean isSave();
	
	/**
	 * Returns if action is restore
	 * @return if action is retore
	 * */
	boolean isRestore();
	
	/**
	 * Returns if says the history was lost
	 * @return if says history lost
	 * */
	boolean isHistLost();
	
	/**
	 * Returns if item says the backup ends successful
	 * @return if backup ends successful
	 * */
	boolean isOK();
	
	/**
	 * Returns the state of the item
	 */
	int getState();
	
	/**
	 * Set the state of the item
	 */
	void setState(int state);
	
	/**
	 * Check medium and history item
	 * */
	IDM_BackupHistoryMediumCheck checkMedium();
	
	/**
	 * Returns the medium check data of the previous checkMedium call
	 * call checkMedium() for renewing the check
	 * */
	IDM_BackupHistoryMediumCheck getMediumCheck();
	
	/**
	 * Returns the backupmedium for recovery
	 * Calls this method the checkMedium() before
	 * */
	IDM_BackupMedium getMediumForRecovery();

}
