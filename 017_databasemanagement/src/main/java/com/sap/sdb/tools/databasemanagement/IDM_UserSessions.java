/*
 * Declares the user session monitor of a database, which gives access to its usage figures.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_UserSessions
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  public abstract IDM_UserSessionsUsage getUserSessionsUsage();
}
