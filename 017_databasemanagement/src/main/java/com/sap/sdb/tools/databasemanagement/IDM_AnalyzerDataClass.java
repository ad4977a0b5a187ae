package com.sap.sdb.tools.databasemanagement;

/**
 * Data class.
 */
public interface IDM_AnalyzerDataClass extends IDM_DatabaseObject
{
	/**
	 * Get the data class name.
	 * @return The data class name.
	 */
	public String getName();
}
