package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for an indexes folder.
 *
 */
public interface IIndexes extends ICatalogFolder {

}
