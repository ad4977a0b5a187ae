/*
 * Opens the wizard for setting database analyzer options on the current selection. Each run
 * creates a new wizard, initialises it with the workbench and selection, then builds and opens its
 * dialog on the action's shell.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer.DatabaseAnalyzerWizard;
import com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer.DatabaseAnalyzerWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DatabaseAnalyzerAction extends BaseResourceAction {

    public DatabaseAnalyzerAction() {
        super("Database Anaylzer...");
        setToolTipText("Set database analyzer options...");
    }

    public void run() {
        // Cast to a structured selection, which is the form the wizard's init takes.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        DatabaseAnalyzerWizard wizard = new DatabaseAnalyzerWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        DatabaseAnalyzerWizardDialog dialog = new DatabaseAnalyzerWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
