/*
 * Declares a table cursor identified by schema and name. It can be opened for all columns, a
 * column list, a where condition, or a column list with a condition. After that, read rows and
 * then close.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.ArrayList;

public abstract interface IDM_Table
  extends IDM_DatabaseObject
{
  public abstract String getSchema();

  public abstract String getName();

  public abstract void open()
    throws DM_Exception;

  public abstract void openColumns(String columns)
    throws DM_Exception;

  public abstract void openColumnsWhere(String columns, String where)
    throws DM_Exception;

  public abstract void openWhere(String where)
    throws DM_Exception;

  /**
   * Returns raw ArrayLists, unlike IDM_Select's ArrayList<String>, so callers must cast the
   * elements.
   */
  public abstract ArrayList getColumns();

  public abstract ArrayList getRow()
    throws DM_Exception;

  public abstract void close()
    throws DM_Exception;
}
