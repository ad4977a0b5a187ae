package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations and constants for a catalog table object node.
 * 
 */
public interface ITableSDB extends ICatalogObject {

	// table type constants from SDB
	public static final int TABLE_TYPE_UNKNOWN = -1; // a table is considered
														// unknown
	public static final int TABLE_TYPE_TABLE = 0; // regular table
	/**
	 * getTableType returns one of these codes. Codes 0 to 4 map to the string constants below, and
	 * -1 has no string counterpart.
	 */
	public static final int TABLE_TYPE_VIEW = 1; // view
	public static final int TABLE_TYPE_SYSTEM_TABLE = 2; // system table
	public static final int TABLE_TYPE_SYNONYM = 3; // table is a synonym
	public static final int TABLE_TYPE_RESULT = 4; // table is a result from execute

	// table type strings
	public static final String STRING_TABLE_TYPE_TABLE = "TABLE"; // regular table
	public static final String STRING_TABLE_TYPE_VIEW = "VIEW"; // view
	public static final String STRING_TABLE_TYPE_SYSTEM_TABLE = "SYSTEM"; // system table
	public static final String STRING_TABLE_TYPE_SYNONYM = "SYNONYM"; // table is a synonym
	public static final String STRING_TABLE_TYPE_RESULT = "RESULT";  // table is a result from execute
	
	public int getTableType();

	/**
	 * Expected to return one of the STRING_TABLE_TYPE values.
	 */
	public String getStringTableType();
}
