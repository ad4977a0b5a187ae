/*
 * Declares a marker type for the state action that leads to admin state.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_StateAdminAction
  extends IDM_StateAction
{
}
