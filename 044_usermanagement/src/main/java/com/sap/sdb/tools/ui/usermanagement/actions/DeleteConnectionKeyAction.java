package com.sap.sdb.tools.ui.usermanagement.actions;

/**
 * Connection key delete action.
 */
public class DeleteConnectionKeyAction extends DeleteResourceAction
{
 /**
  *  Creates the action.
  */
 public DeleteConnectionKeyAction()
 {
 }
}
