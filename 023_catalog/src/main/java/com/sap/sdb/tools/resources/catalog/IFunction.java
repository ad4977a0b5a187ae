package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for functions.
 *
 */
public interface IFunction extends ICatalogObject {
	/**
	 * Interface fields are implicitly public static final, so this is a constant.
	 */
	public static String FUNCTION = "FUNCTION";
}
