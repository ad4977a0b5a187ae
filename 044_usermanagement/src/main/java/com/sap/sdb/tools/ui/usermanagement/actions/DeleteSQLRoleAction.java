/*
 * Asks for confirmation before a database role is deleted and returns the answer as the result; no
 * delete call is made here.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLRole;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes a database role
 */
public class DeleteSQLRoleAction implements IResourceActionDelegate
{

  /**
   * Run the action
   */
  public boolean run( IResource resource )
  {
    Log.getLogger().trace("");

    if ( resource instanceof ISQLRole )
    {
      final Shell shell;
      shell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      // The message comes from resource strings with the role name and a question mark appended.
      // OK returns true; Cancel falls through to false.
      if ( MessageDialog.openConfirm
          (
            shell,
            UM_UIMessages.getString("DeleteUserAction.DeleteRole.title"),
            UM_UIMessages.getString("DeleteUserAction.DeleteRole.message")
            + " '" + resource.getName() + "' ?" 
          )
        ) return true;
    }
    // False for cancelled confirmations and for resources that are not database roles.
    return false;
  }
}
