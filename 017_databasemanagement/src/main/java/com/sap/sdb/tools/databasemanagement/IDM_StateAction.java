/*
 * Declares a marker type for actions that change the database state; it adds no members to
 * IDM_Action.
 */
package com.sap.sdb.tools.databasemanagement;

public abstract interface IDM_StateAction
  extends IDM_Action
{
}
