package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUsergroup;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditSQLUsergroupWizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Creates a <code>EditSQLUsergroupWizard</code>.
 */
public class EditSQLUsergroupAction extends BaseResourceAction {
	
	/**
	 * Opens the SQL user group wizard for a selected ISQLUsergroup. The wizard's values are not
	 * read back here.
	 */
	public void run() {
		
        Log.getLogger().trace("");

        // Shell of the active window, used for the dialog shown after the wizard finishes.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        try 
    	{
    		IResource resource = getFirstSelectedResource();
            if (resource instanceof ISQLUsergroup) 
            {
    			EditSQLUsergroupWizard wizard = new EditSQLUsergroupWizard();
        		wizard.init(PlatformUI.getWorkbench(), null);
        		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        		wizardDialog.create();
        		
        		if (wizardDialog.open() != WizardDialog.CANCEL) {
        			
        			// Any result other than CANCEL only shows this confirmation.
        			MessageDialog.openConfirm(shell, "bal", "bla");
        			
        		}
    		
            }
        } 
        catch (Exception ex) 
        {
            Log.getLogger().error("Edit SQL usergroup failed", ex);
        }
	}
	

}
