/*
 * Declares the usage of user sessions as three long values: usable, used and free.
 */
package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

public abstract interface IDM_UserSessionsUsage
  extends IDM_DatabaseObject, IDM_MonitorObject
{
  public abstract IDM_LongValue getUsableSessions();

  public abstract IDM_LongValue getUsedSessions();

  public abstract IDM_LongValue getFreeSessions();
}
