package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a Trigger node.
 * 
 */
public interface ITriggers extends ICatalogFolder {

}
