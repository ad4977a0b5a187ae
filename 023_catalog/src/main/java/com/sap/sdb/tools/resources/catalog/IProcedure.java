/*
 * Catalog object contract that adds the PROCEDURE and DBPROC string constants.
 */
package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for procedures.
 *
 */
public interface IProcedure extends ICatalogObject {

	public static String PROCEDURE = "PROCEDURE";
	public static String DBPROC = "DBPROC";

}
