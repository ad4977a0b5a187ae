package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_StringValue;

import java.util.Date;

/**
 * Analyzer interface.<br><br>
 * 
 * The Analyzer is the background processor for the analyze system and responsible for 
 * the capture and logging of the monitoring values from the background.<br><br>
 *       
 * <ul>
 * <li>The Analyzer must run to make monitoring data accessible. It only runs in master 
 * mode.</li>
 * <li>Failover consideration: If an Analyzer was monitoring data at the point of a 
 * takeover it will not pick up the existing configuration and continue to function. 
 * Therefore any active analyzer should be restarted.</li>
 * <li>Refresh interval: Monitoring data is provided by SAP DB kernel tasks and it cannot 
 * be requested anytime but only in the regular intervals of this kernel task. Requests 
 * including an interval shorter than a minute will end an error. We therefore suggest an 
 * interval of 2 minutes or more.</li>
 * <li>Volume size: Each kernel monitoring task provides about 20 to 50 lines of data. 
 * As monitoring of 12 kernel monitoring objects you have to calculate for the ac 
 * monitoring about 1 MiB per day, or 30 MiB per month.</li>
 * <li>Available monitoring objects: See {@link IDM_AnalyzerDataSets analyzer data sets}.</li>
 * </ul>
 * 
 * @see IDM_AnalyzerDataSets analyzer data sets
 */
public interface IDM_Analyzer extends IDM_DatabaseObject, IDM_MonitorObject
{
    /**
     * Get the analyzer state.
     * 
     * @return <code>true</code> if the analyzer is running.
     */
    public IDM_BooleanValue getState();
    
    /**
     * Get the analyzer run directory.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The run directory. 
     */
    public IDM_StringValue getRunDirectory();
    
    /**
     * Get the analyzer configuration file.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The configuration file. 
     */
    public IDM_StringValue getConfigurationFile();
    
    /**
     * Get the analyzer log directory.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The log directory. 
     */
    public IDM_StringValue getLogDirectory();

    /**
     * Get the analyzer sampling interval.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The sampling interval (in seconds).
     */
    public IDM_LongValue getRefreshInterval();

    /**
     * Get the analyzer process id.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The process id. 
     */
    public IDM_StringValue getProcessID();

    /**
     * Get the analyzer session id.<br></br>
     * A new session starts after an analyzer restart.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The session id. 
     */
    public IDM_StringValue getSessionID();
    
    /**
     * Get the analyzer start date.<br></br>
     * This attribute is only available for running analyzers.
     * 
     * @return The start date. 
     */
    public IDM_DateValue getStartDate();

    /**
     * Get a human readable information text about the runtime environment name, runtime environment location and the DBM version which was used to start the Analyzer.<br></br>
     * 
     * This attribute is only available for running analyzers.
     * 
     * @return The information text.
     */
    public IDM_StringValue getInformation();
    
    /**
     * Set the analyzer to ON.<br></br>
     * 
     * If no parameter is specified the default analyzer values are used.<br>
     * <ul>
     * <li>Default refresh interval: 120 seconds.</li>
     * <li>Default log directory: &lt;run directory&gt;/Analyzer.</li>
     * <li>Default maximum log file size: 1000 * 1024 * 1024 bytes (1 gigabyte).</li>
     * </ul>
     * 
     * <code>null<code> is returned for all parameters in case of running analyzers. You
     * cannot overload the parameters of identical sessions.  
     * 
     * @param refreshInterval Sampling interval in seconds. 
     * 						  An interval less than 60 seconds will end an error.
     * @param maxLogFileSize Maximum log file size in bytes
     * @param logDirectory Log file directory                  
     * @param appendLogFiles Append to existing log files
     * @throws DM_Exception
     */
    public void setOn(Long refreshInterval, Long maxLogFileSize, String logDirectory, Boolean appendLogFiles) throws DM_Exception;

    /**
     * Set the analyzer to OFF.
     * 
     * @throws DM_Exception
     */
    public void setOff() throws DM_Exception;
    
    /**
     * Get the analyzer data columns.<br><br> 
     * 
     * The columns reference the specific data of each kernel monitoring request , 
     * therefore you need to send a list of prepared columns. ror each request. To 
     * reduce the network workload, the data lines with the motoring data of each 
     * monitoring object only provide these prepared data columns.<br><br>
     * 
     * The analyzer data columns are local data and do not require any accesses of 
     * PrepareColumns.
     *  
     * @return The columns. 
     */
    public IDM_AnalyzerDataColumns getDataColumns();
    
    /**
     * Get the analyzer data sets.<br><br> 
     * 
     * This is a container for all data servers. The analyzer stores monitoring data 
     * separated by day and by monitoring object.<br><br> 
     * 
     * For each day with monitoring data there is an entry in this container. Entries 
     * exist independently of the type of existing monitoring objects.<br><br>
     * 
     * The analyzer data sets are local data and do not require any accesses of 
     * PrepareDataSets.
     *  
     * @return The data sets. 
     */
    public IDM_AnalyzerDataSets getDataSets();

    /**
     * Get MinDB monitoring objects.<br><br>
     * 
     * To mount the monitoring data in the Analyzer files of user MinDB you also need
     * to use this analyzer feature.<br></br>
     * The analyzer stores monitoring data for MinDB by logon user.<br></br>
     * 
     * The analyzer MinDB monitoring objects are local data and do not require any
     * accesses of the database.
     * 
     * @return All MinDB monitoring objects. 
     */
    public IDM_AnalyzerMinDB getAnalyzerMinDB();
    
    /**
     * Get a MinDB monitoring objects for one user.
     * 
     * @protected See {@link #getAnalyzerMinDB()}
     * 
     * @param logonUser The logon user name.
     * @return The MinDB monitoring objects for the specified user. 
     */
    public IDM_AnalyzerMinDB getAnalyzerMinDB(String logonUser);
    
    /**
     * Get the analyzer log items.<br> 
     * 
     * The analyzer responsible component is the logger.<br>
     * While the Analyzer runs it constantly monitors the existing logs.<br>
     * It starts a new log after each analyzer restart<br> 
     * The logs are collected in the log directory you defined when you started the 
     * analyzer.<br><br> 
     *  
     * Analyzer logging is always linked to running instances and cannot survive to a 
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
     * @return The analyzer log items.
     */
    public IDM_AnalyzerLogItems getLogItems();
    
    /**
     * Get the last log items from a running Analyzer.<br><br>
	 * The number of log items will be limited only by lowest of available log items or specified number.
	 *
     * @param count The number of last log items.
     * @return The log items. 
     */
    public IDM_AnalyzerLogItems getLogItems(int count);
    
    /**
     * Get the log items from a running/finished Analyzer in a specified date/time range.
     * 
     * @param from The start date/time. 
     * @param to The end date/time.
     * @return The log items. 
     */
    public IDM_AnalyzerLogItems getLogItems(Date from, Date to);
}
