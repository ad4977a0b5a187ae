package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a schemas node.
 * 
 */
public interface ISchemas extends ICatalogFolder {

}
