package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

/**
 * Log items of running analyzer.
 * 
 *  @see IDM_Analyzer analyzer.
 */
public interface IDM_AnalyzerLogItems extends IDM_DatabaseObject, IDM_Refreshable
{
	/**
	 * Get the date of the first data collection.
	 * @return The date of the first data collection.
	 */
	public IDM_DateValue getFromDate();

	/**
	 * Get the date of the last data collection.
	 * @return The date of the last data collection.
	 */
	public IDM_DateValue getToDate();
	
	/**
	 * Get the log items to this range.
	 * @return The log items to the range or an empty array.
	 */
	public IDM_AnalyzerLogItem[] getItems();
}
