package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a SDB catalog schema object node.
 * 
 */
public interface ISchemaSDB extends ICatalogObject {

	/**
	 * Interface fields are implicitly public static final, so this is a constant.
	 */
	public static String SCHEMA = "SCHEMA";

	public ITableSDB createTable(String name);

}
