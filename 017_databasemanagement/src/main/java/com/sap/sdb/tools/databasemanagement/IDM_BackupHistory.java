package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Database Backup History Interface
 * 
 */
public interface IDM_BackupHistory extends IDM_DatabaseObject {
	
	// defined column Names/Keys of the backup history items table
	public static final int DM_BACKUPHISTORYITEM_COL_SYSKEY = 0; 
	/**
	 * These are the column indexes accepted by IDM_BackupHistoryItem.getValue(int).
	 */
	public static final int DM_BACKUPHISTORYITEM_COL_LABEL = 1;
	public static final int DM_BACKUPHISTORYITEM_COL_ACTION = 2;
	public static final int DM_BACKUPHISTORYITEM_COL_DBSTAMP1 = 3;
	public static final int DM_BACKUPHISTORYITEM_COL_DBSTAMP2 = 4;
	public static final int DM_BACKUPHISTORYITEM_COL_STARTDATE = 5;
	public static final int DM_BACKUPHISTORYITEM_COL_STOPDATE = 6;
	public static final int DM_BACKUPHISTORYITEM_COL_LOGPAGE = 7;
	/**
	 * FROMPAGE shares index 7 with LOGPAGE, so getValue(7) returns the same column for either
	 * name. The two are aliases, not separate columns.
	 */
	public static final int DM_BACKUPHISTORYITEM_COL_FROMPAGE = 7;
	public static final int DM_BACKUPHISTORYITEM_COL_TOPAGE = 8;
	public static final int DM_BACKUPHISTORYITEM_COL_LOGREQUIRED = 9;
	public static final int DM_BACKUPHISTORYITEM_COL_MEDIUMNAME = 10;
	public static final int DM_BACKUPHISTORYITEM_COL_PAGES = 11;
	public static final int DM_BACKUPHISTORYITEM_COL_VOLUMES = 12;
	public static final int DM_BACKUPHISTORYITEM_COL_RETURNCODE = 13;
	/**
	 * Indexes run without gaps from 0 to 14, and 7 is used twice, so sixteen names cover fifteen
	 * columns. A new column would take index 15.
	 */
	public final static int DM_BACKUPHISTORYITEM_COL_RETURNTEXT = 14;
	
	/**
	 * Open backup history items
	 * includes only SAVE and RESTORE items
	 * @param order1 to order by column name, can be null
	 * @param order2 to order by second column name, can be null
	 * @param asc1 ascending order of first column
	 * @param asc2 ascending order of second column
	 * */
	void open(String order1, String order2, boolean asc1, 
			boolean asc2) throws DM_Exception;
	
	/**
	 * Read one backup history item
	 * @return an backup history item or null if no more records found
	 * The cursor must be opened before using this method
	 * */
	IDM_BackupHistoryItem readItem() throws DM_Exception;
	
	/**
	 * Read multiple backup history items.
	 * The number of read items depends on the implementation.
	 * @return an backup history item array with size 0 or more 
	 * The cursor must be opened before using this method.
	 * An array with size 0 says hasMore must be checked
	 * for reading further items.
	 * */
	IDM_BackupHistoryItem[] readItems() throws DM_Exception;
	
	/**
	 * Close the backup history items
	 * */
	void close() throws DM_Exception;
	
	/**
	 * Read the additional details of an item
	 * */
	void readDetails(IDM_BackupHistoryItem item) throws DM_Exception;
	
	/**
	 * Read the additional details of an item
	 * @param item
	 * @param overwrite if true, it overwrites the item 
	 * 		  details for reading, otherwise it checks
	 * 		  before if item has details already
	 * */
	void readDetails(IDM_BackupHistoryItem item, 
			boolean overwrite) throws DM_Exception;
	
	/**
	 * Check if the backup history items are opened.
	 * @return true if the backup history items are opened
	 * */
	boolean isOpen();
	
	/**
	 * Check if there are more records to load from the backup history items
	 * @return true if there are more records to load
	 * */
	boolean hasMore();
	
	/**
	 * Check if records are inverted
	 * if records are inverted the last record read should be
	 * the first record in the backup history or the
	 * last record read was inserted between the previous 
	 * read calls and the last read call of this open call
	 * @return true if records are inverted
	 * */
	boolean isInverted();
	
	/**
	 * Refresh the status of the history lost
	 * */
	void refreshHistLost() throws DM_Exception;
	
	/**
	 * Returns the status of the history lost
	 * because of the history was switched
	 * @return true if history was switched
	 * */
	IDM_BooleanValue getHistoryLost();

}
