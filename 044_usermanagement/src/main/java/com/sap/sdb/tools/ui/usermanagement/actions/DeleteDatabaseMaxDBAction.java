package com.sap.sdb.tools.ui.usermanagement.actions;

/**
 * MaxDB database delete action.
 */
public class DeleteDatabaseMaxDBAction extends DeleteResourceAction
{
  /**
   *  Creates the action.
   */
  public DeleteDatabaseMaxDBAction()
  {
  }
}
