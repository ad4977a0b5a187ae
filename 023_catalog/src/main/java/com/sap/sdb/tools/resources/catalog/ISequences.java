package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for sequences node.
 * 
 */
public interface ISequences extends ICatalogFolder {

	/**
	 * Takes no name, unlike createTable on schemas and tables.
	 */
	public ISequence createSequence();
}
