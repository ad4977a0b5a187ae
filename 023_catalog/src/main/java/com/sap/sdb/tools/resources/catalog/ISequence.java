package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for sequences.
 *
 */
public interface ISequence extends ICatalogObject {

	/**
	 * Interface fields are implicitly public static final, so this is a constant.
	 */
	public static String SEQUENCE = "SEQUENCE";

}
