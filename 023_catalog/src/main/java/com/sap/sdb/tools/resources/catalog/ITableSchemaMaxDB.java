package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a MaxDB catalog table schema object
 * node.
 * 
 */
public interface ITableSchemaMaxDB extends ISchemaMaxDB {

}
