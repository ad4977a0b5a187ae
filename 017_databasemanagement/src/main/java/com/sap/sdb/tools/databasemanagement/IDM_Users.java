/*
 * Declares session counts of a database. refresh reloads them, and the getters report active,
 * maximum and free sessions plus an active percentage.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_Users
{
  public abstract void refresh()
    throws DM_Exception;

  public abstract int getActiveSessions();

  public abstract int getActiveSessionsPercent();

  public abstract int getMaxSessions();

  public abstract int getFreeSessions();
}
