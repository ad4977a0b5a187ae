/*
 * Opens the create-database wizard for the current selection: each run builds a new wizard,
 * initialises it with the workbench and selection, then creates and opens its dialog on the
 * action's shell.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.createdatabase.CreateDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.createdatabase.CreateDatabaseWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class CreateDatabaseAction extends BaseResourceAction {

    public CreateDatabaseAction() {
        super("Create Database ...");
    }

    public void run() {
        // The cast assumes the inherited selection is structured, or it throws ClassCastException.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        CreateDatabaseWizard wizard = new CreateDatabaseWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        CreateDatabaseWizardDialog dialog = new CreateDatabaseWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
