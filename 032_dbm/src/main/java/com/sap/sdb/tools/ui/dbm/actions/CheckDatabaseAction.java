/*
 * Opens the check-database-structure wizard on the current selection. A wizard type chosen at
 * construction is stored and handed to a fresh wizard on every run, which is initialised with the
 * workbench and selection before its dialog is built and opened.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.checkdatabase.CheckDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.checkdatabase.CheckDatabaseWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class CheckDatabaseAction extends BaseResourceAction {

    /**
     * Fixed for the life of the action; the no-argument constructor uses UNKNOWN.
     */
    private CheckDatabaseWizard.TYPE type;

    public CheckDatabaseAction() {
        this(CheckDatabaseWizard.TYPE.UNKNOWN);
    }

    public CheckDatabaseAction(CheckDatabaseWizard.TYPE type) {
        super("Check Database Structure...");
        setToolTipText("Check Database Structure...");
        this.type = type;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        CheckDatabaseWizard wizard = new CheckDatabaseWizard(type);
        wizard.init(PlatformUI.getWorkbench(), selection);
        CheckDatabaseWizardDialog dialog = new CheckDatabaseWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
