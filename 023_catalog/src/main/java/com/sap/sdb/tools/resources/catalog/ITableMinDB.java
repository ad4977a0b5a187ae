package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a MinDB catalog table object node.
 *
 */
public interface ITableMinDB extends ITableSDB {

}
