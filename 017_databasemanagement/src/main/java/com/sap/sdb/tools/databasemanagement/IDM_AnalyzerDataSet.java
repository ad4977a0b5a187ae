package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

/**
 * Analyzer Data Set object.<br><br>
 * 
 * This object represents one data subset.<br><br>
 * 
 * <ul> 
 * <li>Each subset describes the monitoring data which was retrieved on one calendar day.</li>
 * <li>Each subset is a collection of the file(s) which contain all analyzer data for one calendar day. Therefore, 
 * a data subset can contain zero, one or many data files.</li>
 * <li>If the number of specified data files is <code>0</code>, there is no monitoring data available for this
 * day and this subset.</li> 
 * </ul>  
 * 
 * @see IDM_AnalyzerDataSets analyzer data sets
 */
public interface IDM_AnalyzerDataSet extends IDM_DatabaseObject
{
	/**
	 * Get the name of this data set.<br><br>
	 * The String returned is typically a date (YYYYMMDD).<br></br>
	 *  
	 * @return The name of the data set.
	 */
	public String getName();
	
	/**
	 * Get the date of this data set.<br><br>
	 *  
	 * @return The date of the data set.
	 */
	public IDM_DateValue getDate();
	
	/**
	 * Get the analyzer log (in this data set).<br><br>
	 * 
	 * The analyzer responsible component is the logger.<br>
	 * While the Analyzer is running it constantly updates the existing logs.<br>
	 * It starts a new log after each analyzer restart<br> 
	 * The logs are collected in the log directory you defined when you started the 
	 * analyzer.<br><br> 
	 *  
	 * Analyzer logging is always linked to running instances and cannot survive a 
	 * failover or kernel restart.<br> 
	 * The running logger is the final authority for all written logs.<br>
	 * Files with matching names by restarted instances are not related: A new 
	 * instance will never continue an old log.<br><br> 
	 * 
	 * All log files belonging to one session are stored together in one file index.<br>
	 * Retrieving the entire log is therefore only a single operation but access to 
	 * individual o specific log entries may be very costly.<br> 
	 * As every session starts with just one clean new log it is compulsory to retrieve 
	 * the log milestone by milestone. So you may need to access many files to access 
	 * the chosen milestones. <br><br> 
	 * 
	 * <ul>
	 * <li>With the Analyzer logs you must consider two aspects.</li>
	 * <li>What is the log scan for?</li>
	 * <li>When is the log scan finished?</li>
	 * <li>Does running the service pack imply to scan the entire log history?</li>
	 * </ul>     
	 *  
	 * The instance recovery problem does not arise for the analyzer logs as the 
	 * monitoring application (Support Desk software, etc.) is not a component of the 
	 * running instance and its scan for new entries will always begin with the oldest 
	 * analyzer log at a time. The monitoring application is finished with a scan when 
	 * all new log entries are loaded up to the newest ones.
	 *   
	 * @return The analyzer log (in this data set).
	 */
	public IDM_AnalyzerLog getLog();

	/**
	 * Get the real existing data files.<br><br>
	 * 
	 * The chosen monitoring objects are in the data set directory lnamed <code>xxx.nnn.da?</code>
	 * where xxx represents the monitoring object type and nnn are the rows.<br><br>
	 * 
	 * The root files do not contain data, they inform relevant data about the appropriate scan 
	 * request.<br></br>
	 * 
	 * <ul>
	 * <li>Directory file listing: The kernel indexes the monitored data by the different 
	 * monitoring types and likewise by other monitoring subtypes and descriptive names. Retrieving
	 *  and editing the directory file requires a full file scan even for single-record operations,
	 *  therefore indentation on single records is not possible.</li>
	 * <li>Block concept: The kernel monitoring employs the block concept and writes the monitoring 
	 * values block by block into the kernel data pages.</li>
	 * <li>Date ID for symbolic RID: The date ID is index value for directory scans so a backup 
	 * value to localize all entries belonging to a specified day is available.</li>
	 * <li>The symbolic row IDs tell you the context of each entry and restart the scan for the 
	 * chosen footprint at no additional cost.</li>
	 * <li>The real data files that contain the monitoring data have file names there. A newly 
	 * created monitoring process generates a new monitoring data file.</li> 
	 * </ul>       
	 * 
	 * @return The data files of this data set.
	 */
	public IDM_AnalyzerDataFile[] getDataFiles() throws DM_Exception;

}
