/*
 * Stand-in for the database server's JDBC driver: the metadata a connection hands out, which
 * gives the driver's own metadata (a com.sap.dbtech.jdbc.DatabaseMetaDataBase) by getInnermost().
 */
package com.sap.dbtech.jdbc.trace;

public interface DatabaseMetaData extends java.sql.DatabaseMetaData
{
    Object getInnermost();
}
