/*
 * Declares the snapshot monitor of a database. It lists the existing snapshots and can create,
 * delete or revert to one; each of these actions can throw DM_Exception.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public abstract interface IDM_Snapshots
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  public abstract IDM_BooleanValue getValue();

  public abstract IDM_Snapshot[] getSnapshots();

  public abstract void create()
    throws DM_Exception;

  public abstract void delete()
    throws DM_Exception;

  public abstract void revertTo()
    throws DM_Exception;
}
