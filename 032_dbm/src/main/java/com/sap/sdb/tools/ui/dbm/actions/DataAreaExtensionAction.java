/*
 * Opens the wizard for turning automatic data area extension on or off, against the current
 * selection. Each run builds a new wizard, initialises it with the workbench and selection, and
 * shows it in its own dialog.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.dataareaextension.DataAreaExtensionWizard;
import com.sap.sdb.tools.ui.dbm.wizards.dataareaextension.DataAreaExtensionWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DataAreaExtensionAction extends BaseResourceAction {

    public DataAreaExtensionAction() {
        super("Data Area Extension...");
        setToolTipText("Activate/deactivate automatic data area extension...");
    }

    public void run() {
        // A new wizard per run, and the action keeps no fields, so nothing carries over between
        // invocations.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        DataAreaExtensionWizard wizard = new DataAreaExtensionWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        DataAreaExtensionWizardDialog dialog = new DataAreaExtensionWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
