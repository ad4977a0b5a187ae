package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a MaxDB catalog schema object node.
 * 
 */
public interface ISchemaMaxDB extends ISchemaSDB {

}
