package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a MinDB catalog schema object node.
 * 
 */
public interface ISchemaMinDB extends ISchemaSDB {

}
