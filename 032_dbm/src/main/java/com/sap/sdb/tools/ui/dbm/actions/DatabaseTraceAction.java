/*
 * Opens the database trace wizard on the current selection, using its no-argument constructor
 * rather than a GENERATE or OPTIONS type. Each run builds a new wizard, initialises it with the
 * workbench and selection, then creates and opens its dialog.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.databasetrace.DatabaseTraceWizard;
import com.sap.sdb.tools.ui.dbm.wizards.databasetrace.DatabaseTraceWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DatabaseTraceAction extends BaseResourceAction {

    public DatabaseTraceAction() {
        super("Database Trace...");
        setToolTipText("Set database trace...");
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        DatabaseTraceWizard wizard = new DatabaseTraceWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        DatabaseTraceWizardDialog dialog = new DatabaseTraceWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
