/*
 * Declares a system table, which is an ordinary table with a comment attached.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_SystemTable
  extends IDM_Table
{
  public abstract String getComment();
}
