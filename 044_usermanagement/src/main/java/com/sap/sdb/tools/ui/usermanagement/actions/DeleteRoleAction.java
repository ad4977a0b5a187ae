/*
 * Deletes a role by name through the core user's user management when no editor is showing it.
 * Otherwise it asks the user to close that editor, activates it and deletes nothing. Returns true
 * only after deleteRole completes.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes a role
 */
public class DeleteRoleAction implements IResourceActionDelegate
{

  /**
   * Run the action
   */
  public boolean run( IResource resource )
  {
    Log.getLogger().trace("");

    if ( resource instanceof IRole )
    {
      UM_Role umRole = ( (IRole) resource ).getRole();

      // An editor input built from the resource is used to find an editor already showing this
      // role.
      ResourceEditorInput xinput = new ResourceEditorInput( resource );

      IEditorPart editor = PlatformUI.getWorkbench()
                                     .getActiveWorkbenchWindow()
                                     .getActivePage()
                                     .findEditor( xinput );

      if ( editor == null )
      {
        try
        {
          UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
          // The role is removed by name through the shared user management, not through the role
          // object.
          um.deleteRole( umRole.getName() );
          return true;
        }
        
        catch ( UM_Exception e )
        {
          Log.getLogger().error( "Delete role failed", e );
          return false;
        }
      }
      else
      {
        // The dialog's result is ignored; the open editor always blocks the delete.
        MessageDialog.openConfirm( null,
                                   "Editor open",
                                   "The editor for this role \""
                                       + umRole.getName()
                                       + "\" is still open. Please close the editor first." );

        PlatformUI.getWorkbench()
                  .getActiveWorkbenchWindow()
                  .getActivePage()
                  .activate( editor );
      }
    }
    // Reached for non-role resources and after the open-editor message; both report false.
    return false;
  }
}
