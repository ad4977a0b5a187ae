package com.sap.sdb.tools.ui.usermanagement.actions;

/**
 * Landscape delete Action
 */
public class DeleteLandscapeAction extends DeleteResourceAction
{
 /**
   * Creates the action
   */
  public DeleteLandscapeAction()
  {
  }
}
