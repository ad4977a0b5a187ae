package com.sap.sdb.tools.databasemanagement;

/**
 * an option of the database trace
 * 
 */
public interface IDM_DatabaseTraceOption {

	/**
	 * the name of a DatabaseTraceOption
	 * 
	 * @return the name of a DatabaseTraceOption
	 */
	String getName();

	/**
	 * the description of a DatabaseTraceOption
	 * 
	 * @return the description of a DatabaseTraceOption
	 */
	String getDescription();
}
