package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a tables node.
 *
 */
public interface ITables extends ICatalogFolder {

	/**
	 * Narrows the return type to ITableMaxDB, whereas ISchemaSDB.createTable returns ITableSDB.
	 */
	public ITableMaxDB createTable(String name);
}
