/*
 * Adds a database entry under the DQE server of a selected DistributedQueryServer node. The name
 * comes from NewDQEDatabaseWizard, and the node is refreshed afterwards. Any other selection only
 * logs a warning, and exceptions in the flow are logged rather than shown to the user.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DistributedQueryServer;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.NewDQEDatabaseWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class NewDQEDatabase extends BaseResourceAction {

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        Log.getLogger().trace();

        try {
            IResource resource = getFirstSelectedResource();
            if (resource instanceof DistributedQueryServer) {
            	UM_Object umDQEServer = null;
            	umDQEServer = ((DistributedQueryServer) resource).getDQEServer();
                // A null server object ends the action with no wizard and no message.
                if (umDQEServer != null) {
                    NewDQEDatabaseWizard wizard = new NewDQEDatabaseWizard();
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    if (wizardDialog.open() != Window.CANCEL) {
                        //get the new value
                        String name = wizard.getName();

                        // A failed add is logged inside addDQEDatabase and does not stop the
                        // refresh that follows.
                        addDQEDatabase(umDQEServer, name);
                        ((DistributedQueryServer) resource).refresh();
                    }
                }
            } else {
                Log.getLogger().warning("Unexpected resource type");
            }
        } catch (Exception ex) {
            Log.getLogger().error("Add DQE database failed", ex);
        }
    }

    private void addDQEDatabase(UM_Object umDQEServer, String dqeDatabaseName) {
        Log.getLogger().trace();
        try {
        	// Stored as an object of kind UM_DQE_DATABASE whose value is the wizard name, passed
        	// through without checks.
        	umDQEServer.addObject("UM_DQE_DATABASE", new UM_Value(dqeDatabaseName));
        } catch (UM_Exception e) {
            Log.getLogger().error("Add DQE database failed", e);
        }
    }
}
