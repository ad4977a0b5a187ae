package com.sap.sdb.tools.databasemanagement;

/**
 * Database Backup History Items Interface
 * 
 */
public interface IDM_BackupHistoryItems extends IDM_DatabaseObject, IDM_Refreshable {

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
	 * Read backup history items
	 * @return the read backup history items
	 * The cursor must be opened before using this method
	 * */
	IDM_BackupHistoryItem[] read() throws DM_Exception;
	
	/**
	 * Close the backup history items
	 * */
	void close() throws DM_Exception;
	
	/**
	 * Clear last read items
	 */
	void clear();
	
	/**
	 * Check if any items are loaded. This method does 
	 * not check if there are more records to be loaded.
	 * @return true if no backup history items is loaded
	 * */
	boolean isEmpty();
	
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
	 * loaded backup history items
	 * */
	IDM_BackupHistoryItem[] getItems();
	
	/**
	 * Get the last read loaded backup history items
	 * @param from starting with the first item
	 * @param to starting with the first item
	 * @return Array with max 'to - from + 1' items
	 * 		   null if ranges are illegal
	 * 		   Array with 0 items if there are no more records
	 * */
	IDM_BackupHistoryItem[] getItems(int from, int to);
	
	/**
	 * Get the last read loaded backup history items count
	 * 
	 * @return number of all scanned items
	 * */
	int size();
	
	/**
	 * Get the first read number in the last read process
	 * 
	 * @return 0..size - 1
	 * */
	int getLastReadFrom();
	
	/**
	 * Get the last read number in the last read process
	 * 
	 * @return 0..size - 1
	 * */
	int getLastReadTo();
	
}
