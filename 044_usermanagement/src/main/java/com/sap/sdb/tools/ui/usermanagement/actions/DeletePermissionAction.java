/*
 * Deletes a permission by name through the core user's user management, but only when no editor is
 * open for it. If one is open, a message asks the user to close it and that editor is brought to
 * the front. The return value is true only when the delete call completed.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Deletes a permission 
 */
public class DeletePermissionAction implements IResourceActionDelegate
{

    /**
     * Delete a permission 
     */
    public boolean run(IResource resource)
    {
        Log.getLogger().trace("");

        if (resource instanceof IPermission)
        {
            UM_Permission umPermission = ((IPermission)resource).getPermission();
            
            // An editor input built from the resource is used to find an editor already showing
            // this permission.
            ResourceEditorInput xinput = new ResourceEditorInput(resource);

            IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                                           .getActivePage().findEditor(xinput);

            if (editor == null) 
            {
            	try
            	{
            		UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                	// Deletion goes by name through the shared user management, not through the
                	// permission object.
                	um.deletePermissions(umPermission.getName());
                    
                    return true;
            	}
            
           
            	catch (UM_Exception e)
            	{
            		Log.getLogger().error("Delete permission failed", e);
            		return false;
            	}
            }
            else 
            {
                // The dialog's answer is ignored; this branch never deletes and falls through to
                // return false.
                MessageDialog.openConfirm(null, "Editor open", 
                	"The editor for this permission \"" + umPermission.getName() + "\" is still open. Please " 
                    	+ "close the editor first.");
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editor);
            }
        }
        return false;
    }
}
