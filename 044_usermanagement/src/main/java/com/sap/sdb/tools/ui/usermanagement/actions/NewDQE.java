/*
 * Adds a DQE under the landscape of a selected DistributedQueries node. The name comes from
 * NewDQEWizard, and the node is refreshed after the add. Other selections only log a warning, and
 * any exception in the flow is logged.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.DistributedQueries;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.NewDQEWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class NewDQE extends BaseResourceAction {

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        Log.getLogger().trace();

        try {
            IResource resource = getFirstSelectedResource();
            if (resource instanceof com.sap.sdb.tools.resources.usermanagement.impl.DistributedQueries) {
            	UM_Landscape umLandscape = null;
            	umLandscape = ((DistributedQueries) resource).getLandscape();
                // With no landscape, the action ends silently without opening the wizard.
                if (umLandscape != null) {
                    NewDQEWizard wizard = new NewDQEWizard();
                    wizard.init(PlatformUI.getWorkbench(), null);
                    WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                    wizardDialog.create();
                    if (wizardDialog.open() != Window.CANCEL) {
                        //get the new value
                        String dqeName = wizard.getDQEName();

                        // addDQE handles its own UM_Exception, so the refresh below runs even when
                        // the add failed.
                        addDQE(umLandscape, dqeName);
                        ((DistributedQueries) resource).refresh();
                    }
                }
            } else {
                Log.getLogger().warning("Unexpected resource type");
            }
        } catch (Exception ex) {
            Log.getLogger().error("Add DQE failed", ex);
        }
    }

    private void addDQE(UM_Landscape umLandscape, String dqeName) {
        Log.getLogger().trace();
        try {
        	// The object kind is the fixed string UM_DQE, and the wizard name is wrapped as its
        	// value; this method does not check the name.
        	umLandscape.addObject("UM_DQE", new UM_Value(dqeName));
        } catch (UM_Exception e) {
            Log.getLogger().error("Add DQE failed", e);
        }
    }
}
