package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a domain node.
 *
 */
public interface IDomain extends ICatalogObject {

}
