package com.sap.sdb.tools.databasemanagement;

/**
 * Data of analyzer message for corresponding log item.
 * 
 * @see IDM_AnalyzerLogItem corresponding log item.
 */
public interface IDM_AnalyzerLogMessage extends IDM_Object
{
	/**
	 * Severity levels for getLevel(), numbered in one sequence from 0 (OK) to 5 (ERROR). The three
	 * warning levels lie in between.
	 */
	public static final int ANALYZER_LOG_MSG_LEVEL_OK = 0;
	public static final int ANALYZER_LOG_MSG_LEVEL_INFO = 1;
	public static final int ANALYZER_LOG_MSG_LEVEL_WARNING1 = 2;
	public static final int ANALYZER_LOG_MSG_LEVEL_WARNING2 = 3;
	public static final int ANALYZER_LOG_MSG_LEVEL_WARNING3 = 4;
	public static final int ANALYZER_LOG_MSG_LEVEL_ERROR = 5;
	
	/**
	 * Get the severity level of this message.
	 * @return The severity level of this message.
	 */
	public int getLevel();

	/**
	 * Get the text of the message.
	 * @return The text of the message.
	 */
	public String getText();

	/**
	 * Get the messages data.
	 * @return The analyzer message data or null.
	 */
	public String[] getData();
}
