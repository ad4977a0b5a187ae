package com.sap.sdb.tools.databasemanagement;

/**
 * An Analyzer data row contains the values of one row of a data file.<br></br>
 */
public interface IDM_AnalyzerDataRow
{
	/**
	 * Get the count value from this row.
	 * @return The COUNT field of the data row.
	 */
	public String getCount();
	
	/**
	 * Get the date value from this row.
	 * @return The DATE field of the data row.
	 */
	public String getDate();

	/**
	 * Get the time value from this row.
	 * @return The TIME field of the data row.
	 */
	public String getTime();
	
	/**
	 * Get the duration value from this row.
	 * @return The DURATION field of the data row.
	 */
	public String getDuration();
	
	/**
	 * Get the delta value from this row.
	 * @return The DELTA field of the data row.
	 */
	public String getDelta();
	
	/**
	 * Get the columns values from this row.<br></br>
	 * The result consists of the value strings which are specified in the current data row.
	 * There are as many returned data values as there were columns (in the current data file). 
	 * @return The data of the row.
	 */
	public String[] getData();
}
