package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_IntValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_SizeValue;

/**
 * Database Backup Result Object Interface
 * Based on M_BACKUP_HISTORY_FILES
 * 
 */
public interface IDM_BackupResult extends IDM_DatabaseObject, IDM_NumberedItem {
	
	/**
	 * Returns converted page count of the backup result 
	 * @return converted page count of the backup result 
	 * */
	public IDM_LongValue getConverterPageCount();
	
	/**
	 * Returns database id of the backup result 
	 * @return database id of the backup result 
	 * */
	public String getDatabaseId();
	
	/**
	 * Returns database name of the backup result 
	 * @return database name of the backup result 
	 * */
	public String getDatabaseName();
	
	/**
	 * Returns date of the backup result 
	 * @return date of the backup result 
	 * */
	public IDM_DateValue getDate();
	
	/**
	 * Returns first time stamp of the backup result 
	 * @return first time stamp of the backup result 
	 * */
	public IDM_DateValue getDBStamp1();
	
	/**
	 * Returns second time stamp of the backup result 
	 * @return second time stamp of the backup result 
	 * */
	public IDM_DateValue getDBStamp2();
	
	/**
	 * Returns device of the backup result 
	 * @return device of the backup result 
	 * */
	public String getDevice();
	
	/**
	 * Returns error text of the backup result 
	 * @return error text of the backup result 
	 * */
	public String getErrorText();
	
	/**
	 * Returns first log page of the backup result 
	 * @return first log page of the backup result 
	 * */
	public IDM_LongValue getFirstLogPage();
	
	/**
	 * Returns consistency flag of the backup result 
	 * @return consistency flag of the backup result 
	 * */
	public IDM_BooleanValue getIsConsistent();
	
	/**
	 * Returns label of the backup result 
	 * @return label of the backup result 
	 * */
	public String getLabel();
	
	/**
	 * Returns last log page of the backup result 
	 * @return last log page of the backup result 
	 * */
	public IDM_LongValue getLastLogPage();
	
	/**
	 * Returns remaining size of the backup result 
	 * @return remaining size of the backup result 
	 * */
	public IDM_SizeValue getLeft();
	
	/**
	 * Returns maximum used data pages of the backup result 
	 * @return maximum used data pages of the backup result 
	 * */
	public IDM_LongValue getMaxUsedDataPages();
	
	/**
	 * Returns medium name of the backup result 
	 * @return medium name of the backup result 
	 * */
	public String getMediumName();
	
	/**
	 * Returns page count of the backup result 
	 * @return page count of the backup result 
	 * */
	public IDM_LongValue getPageCount();
	
	/**
	 * Returns redo transactions number of the backup result 
	 * @return redo transactions number of the backup result 
	 * */
	public IDM_LongValue getRedoTransactionsDone();
	
	/**
	 * Returns read transactions number of the backup result 
	 * @return read transactions number of the backup result 
	 * */
	public IDM_LongValue getRedoTransactionsRead();
	
	/**
	 * Returns return code of the backup result 
	 * @return return code of the backup result 
	 * */
	public int getReturnCode();
	
	/**
	 * Returns server name of the backup result 
	 * @return server name of the backup result 
	 * */
	public String getServerName();
	
	/**
	 * Returns transferred size of the backup result 
	 * @return transferred size of the backup result 
	 * */
	public IDM_SizeValue getTransferred();
	
	/**
	 * Returns used devices of the backup result 
	 * @return used devices of the backup result 
	 * */
	public IDM_IntValue getUsedDevices();
	
	/**
	 * Returns version of the backup result 
	 * @return version of the backup result 
	 * */
	public String getVersion();
	
	/**
	 * Returns volumes backup result 
	 * @return volumes of the backup result 
	 * */
	public IDM_IntValue getVolumes();
	
	/**
	 * Returns backup type of the backup result 
	 * @return backup type of the backup result 
	 * */
	public int getBackupType();
	
	/**
	 * Returns result text of the backup result 
	 * @return result text of the backup result 
	 * */
	public String getResultText();

}
