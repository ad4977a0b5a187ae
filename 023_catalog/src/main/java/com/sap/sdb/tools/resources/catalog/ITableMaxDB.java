package com.sap.sdb.tools.resources.catalog;

/**
 * Method declarations for a MaxDB catalog table object node.
 *
 */
public interface ITableMaxDB extends ITableSDB {

}
