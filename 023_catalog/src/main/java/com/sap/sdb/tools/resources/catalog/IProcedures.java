package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a proc node.
 *
 */
public interface IProcedures extends ICatalogFolder {

}
