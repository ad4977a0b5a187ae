/*
 * Declares a query cursor. open runs with or without SQL text; getColumns gives column names and
 * getRow gives the next row as string lists, and close ends the query. The calls that touch the
 * database can throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

import java.util.ArrayList;

public abstract interface IDM_Select
  extends IDM_DatabaseObject
{
  public abstract void open()
    throws DM_Exception;

  public abstract void open(String sql)
    throws DM_Exception;

  public abstract ArrayList<String> getColumns();

  public abstract ArrayList<String> getRow()
    throws DM_Exception;

  public abstract void close()
    throws DM_Exception;
}
