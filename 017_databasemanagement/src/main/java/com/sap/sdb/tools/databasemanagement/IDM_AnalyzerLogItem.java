package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

/**
 * Data of analyzer log item object.
 * 
 * @see IDM_AnalyzerLogItems analyzer log items.
 */
public interface IDM_AnalyzerLogItem extends IDM_Object
{
	/**
	 * Get the item number.
	 * @return The item number.
	 */
	public int getNumber();
	
	/**
	 * Get the date of this log item (system date).
	 * @return The date of this log item.
	 */
	public IDM_DateValue getDate();
	
	/**
	 * Get the severity level of this log item.
	 * @return The severity level of this log item.
	 */
	public int getLevel();
	
	/**
	 * Get the text of the log item.
	 * @return The text of the log item.
	 */
	public String getText();
	
	/**
	 * Get the related messages for this log item.
	 * @return The related log messages for this log item.
	 */
	public IDM_AnalyzerLogMessage[] getMessages();
}
