/*
 * Declares any object that can name the server it belongs to.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_ServerObject
  extends IDM_Object
{
  public abstract IDM_Server getServer();
}
