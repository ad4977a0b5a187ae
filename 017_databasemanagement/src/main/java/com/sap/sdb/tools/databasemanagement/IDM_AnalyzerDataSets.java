package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.Date;

/**
 * Analyzer Data Sets container.<br><br>
 * 
 * The Analyzer stores monitoring data separated by day and monitoring object.<br></br>
 * 
 * For each day with monitoring data, there is an entry in this container. Entries exist 
 * independently of the type of existing monitoring objects.<br></br>
 * 
 * <ul>
 * <li>This container returns data if refresh was called before.</li>
 * <li>This container returns just the summary info on every data subset.</li>
 * <li>This container operates as an explorer you can enter the specific data subset and 
 * read the stored data files.</li>
 * </ul> 
 * 
 * @see IDM_AnalyzerDataSet analyzer data set
 */
public interface IDM_AnalyzerDataSets extends IDM_DatabaseObject, IDM_Refreshable
{
	/**
	 * Get the first data collection date.<br></br>
	 * @return The first date or no date if there are no data sets.
	 */
	public IDM_DateValue getFirstDate();
	
	/**
	 * Get the last data collection date.<br></br>
	 * @return The last date or no date if there are no data sets.
	 */
	public IDM_DateValue getLastDate();

	/**
	 * Get the data set with the specified name.<br><br>
	 * 
	 * The method returns an invalid data set if there is no such date.<br></br>
	 *  
	 * @param  name The data sets's name.
	 * @return The data set or an invalid data set. 
	 */
	public IDM_AnalyzerDataSet getDataSet(String name);
	
	/**
	 * Get the data set with the specified date.<br><br>
	 * 
	 * The method returns an invalid data set if there is no such date.<br></br>
	 *  
	 * @param  date The data sets's date.
	 * @return The data set from the specified date or an invalid data set. 
	 */
	public IDM_AnalyzerDataSet getDataSet(IDM_DateValue date);
	
	/**
	 * Get the first data set in this container.<br><br>
	 * 
	 * The method returns an invalid data set if there are no data sets.<br></br>
	 *  
	 * @return The data set.
	 */
	public IDM_AnalyzerDataSet getFirstDataSet();

	/**
	 * Get the last data set in this container.<br><br>
	 * 
	 * The method returns an invalid data set if there are no data sets.<br></br>
	 *  
	 * @return The data set.
	 */
	public IDM_AnalyzerDataSet getLastDataSet();

	/**
	 * Get all the data sets between the given start and end date.<br></br>
	 * Does not contain any empty data sets.
	 *  
	 * @return The array of found data sets within the given date range or an empty array.
	 */
	IDM_AnalyzerDataSet[] getDataSets(Date startDate, Date endDate);
}
