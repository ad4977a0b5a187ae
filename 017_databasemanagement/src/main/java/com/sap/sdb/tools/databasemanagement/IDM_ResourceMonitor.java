/*
 * Declares a monitor that can be switched on and off: start, stop and reset act on data
 * collection, and isCollectingData and getValue report on it.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public interface IDM_ResourceMonitor
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  public abstract IDM_BooleanValue getValue();

  public abstract void start()
    throws DM_Exception;

  public abstract void stop()
    throws DM_Exception;

  public abstract void reset()
    throws DM_Exception;

  public abstract boolean isCollectingData();
}
