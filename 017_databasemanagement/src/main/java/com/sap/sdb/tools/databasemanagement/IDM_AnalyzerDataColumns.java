package com.sap.sdb.tools.databasemanagement;

/**
 * Analyzer columns container.<br><br>
 * 
 * An Analyzer data column contains the data summary for one or more
 * {@link IDM_AnalyzerDataClass data classes}.<br></br>
 * 
 * It effectively becomes useable after it is refreshed.
 */
public interface IDM_AnalyzerDataColumns extends IDM_DatabaseObject
{
    /**
     * Names of the fixed fields each IDM_AnalyzerDataRow exposes through getCount(), getDate(),
     * getTime(), getDuration() and getDelta(), separate from getData().
     */
    public static final String COLUMN_COUNT = "COUNT";
    public static final String COLUMN_DATE = "DATE";
	public static final String COLUMN_TIME = "TIME";
    public static final String COLUMN_DURATION = "DURATION";
    public static final String COLUMN_DELTA = "DELTA";
    
    /**
     * Type returned by IDM_AnalyzerDataColumn.getType(). Adding a constant affects every switch
     * over this enum.
     */
    public enum DM_ANALYZER_DATA_TYPE
    { 
    	DECIMAL, 
    	DATE, 
    	TIME
    };

	/**
	 * Retrieve the data columns of all monitoring objects for this application.<br><br>
	 * 
	 * The refreshed data is a summary of all analyzer data columns which belong to the assigned
	 * monitoring objects.<br></br>
	 * 
	 * @throws DM_Exception Refresh failed due to connection error.
	 */
	public void refresh() throws DM_Exception;

	/**
	 * Get data columns referenced by this container.<br><br>
	 * 
	 * This method returns the object references to current data columns.<br></br>
	 * 
	 * It returns no data if refresh was not called before.
	 * {@link #refresh() Refresh} the data columns if necessary.
	 *  
	 * @return The current data columns or no data.
	 */
	public IDM_AnalyzerDataColumn[] getDataColumns();

	/**
	 * Get a data column with the specified name.<br><br>
	 * 
	 * The specified data column must be currently assigned to at least one monitoring object.<br></br>
	 * 
	 * The method returns an invalid data column if there is no column with the specified name.<br></br>
	 *  
	 * @param  name The data column's name.
	 * @return The assigned data column or an invalid data column. 
	 */
	public IDM_AnalyzerDataColumn getDataColumn(String name);
}
