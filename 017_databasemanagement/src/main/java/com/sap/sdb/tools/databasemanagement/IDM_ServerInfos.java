/*
 * Declares a monitored map of server objects that belongs to one database.
 */
package com.sap.sdb.tools.databasemanagement;

public interface IDM_ServerInfos
  extends IDM_DatabaseObjectMap, IDM_MonitorObject
{
}
