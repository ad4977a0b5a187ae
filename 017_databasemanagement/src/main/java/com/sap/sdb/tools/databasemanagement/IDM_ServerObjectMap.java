/*
 * Declares an object map that can name the server it belongs to.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_ServerObjectMap
  extends IDM_ObjectMap
{
  public abstract IDM_Server getServer();
}
