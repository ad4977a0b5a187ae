package com.sap.sdb.tools.databasemanagement;

/**
 * Analyzer log scan interface.<br><br>
 * 
 * A log scan is finished when all log entries are loaded up to the newest ones.
 */
public interface IDM_AnalyzerLog extends IDM_DatabaseObject
{
	/**
	 * Open this log.<br></br>
	 * This allows getting a client side snapshot of the current log file.<br></br>
	 *  
	 * @throws DM_Exception
	 */
	public void open() throws DM_Exception;

	/**
	 * Returns the next log item.<br></br>
	 * Successive calls return all items until the end of log is reached.<br></br> 
	 * @return The log item, or null if no more items are available.<br></br>
	 * @throws DM_Exception
	 */
	public IDM_AnalyzerLogItem getItem() throws DM_Exception;

	/**
	 * Close this log.<br></br>
	 * This frees the client's side resources.<br></br> 
	 */
	public void close();
}
