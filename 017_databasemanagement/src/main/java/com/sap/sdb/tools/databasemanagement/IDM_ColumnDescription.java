package com.sap.sdb.tools.databasemanagement;

/**
 * Database Column Description Interface.
 * 
 */
public interface IDM_ColumnDescription {
	
	/**
	 * get name of the column
	 * @return name
	 * 		   null if not available
	 * */
	String getName();
	
	/**
	 * Get description of the column
	 * @return column description
	 * 		   null if no description is available
	 * */
	String getComment();

}
