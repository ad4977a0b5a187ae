package com.sap.sdb.tools.databasemanagement;

import java.util.Date;

/**
 * MinDB analyzer monitoring object.
 */
public interface IDM_AnalyzerMinDB extends IDM_DatabaseObject
{
	/**
	 * Mount monitoring data for MinDB into the Analyzer files of the particular user.<br></br>
	 * The corresponding MinDB registry values need to be activated.<br></br>
	 * The method starts one ore more background updates to fetch the analyzer data for the 
	 * assigned dates.
	 * 
	 * @param fromDate The date to fetch.
	 * 
	 * @throws DM_Exception Possible no value was specified.
	 */
	public void importData(Date fromDate) throws DM_Exception;

	/**
	 * Mount monitoring data for MinDB into the Analyzer files of the particular user.<br></br>
	 * The corresponding MinDB registry values need to be activated.<br></br>
	 * The method starts one ore more background updates to fetch the analyzer data for the 
	 * assigned dates.
	 * 
	 * @param fromDate The start date to fetch.
	 * @param toDate The end date to fetch.
	 * 
	 * @throws DM_Exception Possible no value was specified or the from date is more recent than 
	 * 						the to date. 
	 */
	public void importData(Date fromDate, Date toDate) throws DM_Exception;
}
