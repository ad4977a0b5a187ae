/*
 * Opens the wizard for resolving a full data area, for the current selection. Each run creates a
 * new wizard, initialises it with the workbench and selection, then creates and opens its dialog.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.dataareafull.DataAreaFullWizard;
import com.sap.sdb.tools.ui.dbm.wizards.dataareafull.DataAreaFullWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DataAreaFullAction extends BaseResourceAction {

    public DataAreaFullAction() {
        super("Data Area Full...");
        setToolTipText("Resolve data area full situation...");
    }

    /**
     * The dialog opens on the shell the base action supplies.
     */
    public void run() {
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        DataAreaFullWizard wizard = new DataAreaFullWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        DataAreaFullWizardDialog dialog = new DataAreaFullWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
