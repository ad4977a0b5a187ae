package com.sap.sdb.tools.databasemanagement;

/**
 * Analyzer data file.<br><br>
 * 
 * The chosen monitoring objects are in the data set directories named <code>xxx.nnn</code>,
 * where xxx represents the monitoring object type and nnn are the columns.<br><br>
 * 
 * Monitoring objects are coded (always at least 3 character) and all data values are separated
 * by spaces. Monitoring objects additionally defined will be correctly stored and will be 
 * automatically considered when you add data to the columns and to the classes.<br><br>
 * 
 * The directory file also includes the following with monitoring data columns:
 * <ul>
 * <li>The current time (date and time).</li>
 * <li>The current action counter.</li>
 * <li>The duration (in milliseconds) since the first action was written into this file.</li>
 * <li>The duration (in milliseconds) since the last action was written into this file.</li>
 * </ul>     
 */
public interface IDM_AnalyzerDataFile extends IDM_DatabaseObject
{
	/**
	 * Get the data class name of this data file.
	 * @return The data class name (e.g. AC).
	 */
	public String getDataClass();

	/**
	 * Open this data file.<br></br>
	 * This allows getting a client side snapshot of the current file.<br></br>
	 * 
	 * @throws DM_Exception
	 */
	public void open() throws DM_Exception;

	/**
	 * Get the current data columns assigned to this data class.<br></br>
	 * This function is only successful for an open data file.<br></br>
	 *  
	 * @return The array of data columns or an empty array.
	 */
	public IDM_AnalyzerDataColumn[] getDataColumns();

	/**
	 * Get the next data row from an open file.<br><br>
	 * Successive calls return all rows until the end of file is reached.<br></br> 
	 * 
	 * @return The next data row or null.
	 * @throws DM_Exception
	 */
	public IDM_AnalyzerDataRow getDataRow() throws DM_Exception;

	/**
	 * Close this file.<br></br>
	 * This frees the client's side resources.<br></br> 
	 */
	public void close();
}
