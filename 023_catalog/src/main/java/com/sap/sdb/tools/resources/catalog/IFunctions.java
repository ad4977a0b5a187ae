package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a functions node.
 *
 */
public interface IFunctions extends ICatalogFolder {

}
