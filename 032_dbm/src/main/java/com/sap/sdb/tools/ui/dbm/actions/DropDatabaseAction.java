/*
 * Opens the delete-database wizard for the current selection. Each run creates a new wizard,
 * initialises it with the workbench and selection, then builds and opens its dialog on the
 * action's shell.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.dropdatabase.DropDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.dropdatabase.DropDatabaseWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DropDatabaseAction extends BaseResourceAction {

    public DropDatabaseAction() {
        super("Delete Database ...");
    }

    public void run() {
        // The action itself only opens the wizard; it makes no database call of its own.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        DropDatabaseWizard wizard = new DropDatabaseWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        DropDatabaseWizardDialog dialog = new DropDatabaseWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
