/*
 * Declares a marker type for the state action that leads to online state.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_StateOnlineAction
  extends IDM_StateAction
{
}
