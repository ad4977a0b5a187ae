/*
 * Opens the connection-key wizard for a selected MaxDB database and hands it the resource, its
 * user-management database object and the active workbench part. The wizard performs the
 * assignment itself, so this action ignores how the dialog closes. Any other selection only logs a
 * warning.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AssignConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Assigns a connection key to a database
 */
public class AssignConnectionKeyAction extends BaseResourceAction
{

    /**
     * Run the action
     */
    public void run()
    {
        Log.getLogger().trace();

        try
        {
            IResource resource = this.getFirstSelectedResource();
            if (resource instanceof DatabaseMaxDB)
            {
                UM_DatabaseMaxDB umDB = null;
                // A database of another type fails at run time with ClassCastException, which the
                // handler below logs.
                umDB = (UM_DatabaseMaxDB)((DatabaseMaxDB)resource).getDatabase();

                // A database resource without an underlying database object opens no wizard and
                // logs nothing.
                if (umDB != null)
                {
                    AssignConnectionKeyWizard wizard = new AssignConnectionKeyWizard();
                    wizard.setDatabase((DatabaseMaxDB)resource, umDB);
                    // The wizard gets the active part so it can work with the view the action was
                    // started from.
                    wizard.setActivePart(getWorkbenchPart());
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    wizardDialog.open();
                }
            }
            else
            {
                 Log.getLogger().warning("Unexpected resource type");
            }
        }
        catch (Exception ex)
        {
            // Any exception, including a failed cast, ends here and is logged.
            Log.getLogger().error("Add login failed", ex);
        }
    }
}
