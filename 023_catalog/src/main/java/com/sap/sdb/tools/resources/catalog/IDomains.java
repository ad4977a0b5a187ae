package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a domains node.
 *
 */
public interface IDomains extends ICatalogFolder {

}
