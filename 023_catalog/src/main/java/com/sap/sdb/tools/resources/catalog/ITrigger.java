package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a trigger node.
 * 
 */
public interface ITrigger extends ICatalogObject {

	public static String TRIGGER = "TRIGGER";

	public String getTableName();

	public String getTriggerName();

}
