/*
 * Declares one monitored server entry with a name, a display text and a description.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_ServerInfo
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  public abstract String getName();

  public abstract String getText();

  public abstract String getDescription();
}
