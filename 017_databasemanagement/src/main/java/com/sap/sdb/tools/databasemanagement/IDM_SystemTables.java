/*
 * Declares the refreshable map of a database's system tables.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_SystemTables
  extends IDM_DatabaseObjectMap, IDM_Refreshable
{
}
