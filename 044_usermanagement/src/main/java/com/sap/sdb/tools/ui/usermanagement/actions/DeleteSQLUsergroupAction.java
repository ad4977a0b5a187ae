/*
 * Asks the user to confirm deleting a SQL user group and reports whether they agreed. It uses the
 * same workbench shell and message lookup as the SQL user delete action.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroup;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIMessages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DeleteSQLUsergroupAction implements IResourceActionDelegate {

    /**
     * Creates a new <code>DeleteSQLUsergroupAction</code>.
     */
    public DeleteSQLUsergroupAction() 
    {
    }

    /**
     * Returns true only when the resource is an ISQLUsergroup and the user presses OK in the
     * confirmation dialog. For any other resource, or on cancel, it returns false.
     */
    public boolean run(IResource resource) 
    {
    	Log.getLogger().trace("");

        if (resource instanceof ISQLUsergroup) 
        {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            if (MessageDialog.openConfirm(shell,
                    UM_UIMessages.getString("DeleteUserAction.DeleteUsergroup.title"), //$NON-NLS-1$
                    UM_UIMessages.getString("DeleteUserAction.DeleteUsergroup.message") //$NON-NLS-1$
                            + " '" + resource.getName() + "' ?")) //$NON-NLS-1$ //$NON-NLS-2$
            {
            	
            	//TODO Drop Usergroup
                
                return true;
            }
        }
        return false;
    }

}
