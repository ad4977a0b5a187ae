package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.ISQLUser;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.ChangeSQLPasswordWizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a wizard to change passwords
 */
public class ChangeSQLPasswordAction extends BaseResourceAction
{

    /**
     * Run the action
     */
    public void run()
    {
        Log.getLogger().trace("");
        final Shell shell;
        // This lookup is outside the try, so an exception here is not caught by the handler below.
        shell= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

        try
        {
            IResource resource = getFirstSelectedResource();

            if (resource instanceof ISQLUser)
            {
            	ChangeSQLPasswordWizard wizard = new ChangeSQLPasswordWizard();
            	wizard.init(PlatformUI.getWorkbench(), null);
            	WizardDialog wizardDialog =
            		new WizardDialog(getWorkbenchWindow().getShell(), wizard);
            	wizardDialog.create();
            	// Neither the values entered in the wizard nor the confirm result are used here.
            	if (wizardDialog.open() != WizardDialog.CANCEL)
            		MessageDialog.openConfirm(shell, "bal", "bla");
            	
            }
        }
        catch (Exception ex)
        {
            Log.getLogger().error("Change SQL password failed", ex);
        }
    }
}
