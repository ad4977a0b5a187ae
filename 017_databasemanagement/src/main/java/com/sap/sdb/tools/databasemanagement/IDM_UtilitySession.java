/*
 * Declares a separate utility connection: connect, then execute commands, then release.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_UtilitySession
  extends IDM_DatabaseObject
{
  public abstract void connect()
    throws DM_Exception;

  public abstract void execute(String command)
    throws DM_Exception;

  public abstract void release()
    throws DM_Exception;
}
