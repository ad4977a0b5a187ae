package com.sap.sdb.tools.databasemanagement;

/**
 * Analyzer data column.<br><br>
 * 
 * This object defines a column for the analyzer data.<br></br>
 * 
 * <ul>
 * <li>The Analyzer data columns refer to identical column descriptions in <code>
 * guMonInit.pun</code>.<br> 
 * Different monitoring object may contain same columns when required, the data values in 
 * these shared columns are usually also similar.</li>
 * <li>Changed data column settings are effective for all newly opened data sets (files).
 *  All old data is still stored under the old description therefore the column settings 
 *  are not updated.</li>
 * </ul>
 * 
 * @see IDM_AnalyzerDataColumns analyzer data columns
 */
public interface IDM_AnalyzerDataColumn 
{
	/**
	 * Get the data class name of this column.
	 * @return The data class name.
	 */
	public String getDataClass();

	/**
	 * Get the column name.
	 * @return The column name.
	 */
	public String getName();
	
	/**
	 * Get the column description.
	 * @return The column description.
	 */
	public String getDescription();

	/**
	 * Get the column Type.
	 * @return The column type ({@link IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE DM analyzer data types}).
	 */
	public IDM_AnalyzerDataColumns.DM_ANALYZER_DATA_TYPE getType();
	
	/**
	 * Check for duplicate error.<br><br>
	 *
	 * <code>true</code> if there are more data columns with identical name for the monitoring objects 
	 * of this application. This problem is a programming error and should be reported. 
	 *  
	 * @return <code>true</code> if there are more columns with identical name.
	 */
	public boolean isDuplicate();

	/**
	 * Set the duplicate error flag.
	 * @protected
	 *  
	 * @param value <code>true</code> to set the error.
	 */
	public void setDuplicate(boolean value);
}
