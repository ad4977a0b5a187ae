/*
 * Opens the AddWebdavServerWizard for the first selected resource and passes that resource as the
 * wizard's remote connect root. It does so only when the resource sits directly under a
 * RepositoryLandscapeExtension.
 */
package com.sap.sdb.tools.ui.repository.actions;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.resources.repository.impl.RepLog;
import com.sap.sdb.tools.resources.repository.impl.RepositoryRemoteConnectRoot;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.repository.RepositoryLandscapeExtension;
import com.sap.sdb.tools.ui.repository.wizards.AddWebdavServerWizard;

import java.util.List;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AddWebdavServerAction extends BaseResourceAction {
    /**
     * 
     * @see BaseResourceAction#run()
     */
    public void run() {
        RepLog.getLogger().trace();

        List selected = getSelectedResources();

        // adds a webdav server connection
        if (selected != null && selected.size() > 0) {
            Resource resource = (Resource)selected.get(0);

            AddWebdavServerWizard wizard = new AddWebdavServerWizard();
            wizard.init(PlatformUI.getWorkbench(), null);

            // A resource whose parent is anything else gets no dialog, and the wizard created
            // above is then dropped. The cast requires a child of the landscape extension to be a
            // RepositoryRemoteConnectRoot.
            if (resource.getParent() instanceof RepositoryLandscapeExtension) {
                wizard.setRemoteConnectRoot((RepositoryRemoteConnectRoot)resource);

                WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                wizardDialog.create();
                wizardDialog.open();
            }
        }
    }
}
