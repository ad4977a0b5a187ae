/*
 * Opens the AddMaxdbRepositoryWizard in a modal dialog for the first selected resource, which the
 * wizard receives as its local connect root.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryLocalConnectRoot;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.wizards.AddMaxdbRepositoryWizard;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Adds a MaxDB_Repository.
 * 
 */
public class AddMaxdbRepositoryAction extends BaseResourceAction {

    /**
     * @see BaseResourceAction#run()
     */
    public void run() {
        RepLog.getLogger().trace();

        List selected = getSelectedResources();

        // adds a maxdb connection
        if (selected != null && selected.size() > 0) {
            // Only the first selection is used; it must be a RepositoryLocalConnectRoot, otherwise
            // the cast in the setter call below throws ClassCastException before any dialog opens.
            Resource resource = (Resource)selected.get(0);

            AddMaxdbRepositoryWizard wizard = new AddMaxdbRepositoryWizard();
            wizard.init(PlatformUI.getWorkbench(), null);
            wizard.setLocalConnectRoot((RepositoryLocalConnectRoot)resource);

            WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
            // create builds the dialog's controls before open shows it.
            wizardDialog.create();
            wizardDialog.open();
        }
    }

}
