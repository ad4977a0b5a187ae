/*
 * Declares a marker type for the state action that leads to offline state.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_StateOfflineAction
  extends IDM_StateAction
{
}
