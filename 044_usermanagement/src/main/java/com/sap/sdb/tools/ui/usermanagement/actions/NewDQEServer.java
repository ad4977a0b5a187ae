/*
 * Adds a server entry under the DQE of a selected DistributedQuery node. The name comes from
 * NewDQEServerWizard, and the node is refreshed after the add. Other selections log a warning, and
 * every exception raised in run is logged.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DistributedQuery;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.NewDQEServerWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class NewDQEServer extends BaseResourceAction {

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        Log.getLogger().trace();

        try {
            IResource resource = getFirstSelectedResource();
            if (resource instanceof DistributedQuery) {
            	UM_Object umDQE = null;
            	umDQE = ((DistributedQuery) resource).getDQE();
                // A null DQE object ends the action quietly, before the wizard opens.
                if (umDQE != null) {
                    NewDQEServerWizard wizard = new NewDQEServerWizard();
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    if (wizardDialog.open() != Window.CANCEL) {
                        //get the new value
                        String name = wizard.getName();

                        // Errors from the model are caught and logged in addDQEServer, so the
                        // refresh still happens.
                        addDQEServer(umDQE, name);
                        ((DistributedQuery) resource).refresh();
                    }
                }
            } else {
                Log.getLogger().warning("Unexpected resource type");
            }
        } catch (Exception ex) {
            Log.getLogger().error("Add DQE server failed", ex);
        }
    }

    private void addDQEServer(UM_Object umDQE, String dqeServerName) {
        Log.getLogger().trace();
        try {
        	// The kind string UM_DQE_SERVER tags the new object, and its value is the wizard name
        	// as entered.
        	umDQE.addObject("UM_DQE_SERVER", new UM_Value(dqeServerName));
        } catch (UM_Exception e) {
            Log.getLogger().error("Add DQE server failed", e);
        }
    }
}
