/*
 * Opens the database trace wizard in GENERATE mode for the current selection, to generate a trace
 * log. Each run creates a new wizard, initialises it with the workbench and selection, then builds
 * and opens its dialog.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.databasetrace.DatabaseTraceWizard;
import com.sap.sdb.tools.ui.dbm.wizards.databasetrace.DatabaseTraceWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class DatabaseTraceGenerateAction extends BaseResourceAction {

    public DatabaseTraceGenerateAction() {
        super("Generate...");
        setToolTipText("Generate database trace log...");
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        // GENERATE picks this mode; the options action opens the same wizard with OPTIONS.
        DatabaseTraceWizard wizard = new DatabaseTraceWizard(DatabaseTraceWizard.TYPE.GENERATE);
        wizard.init(PlatformUI.getWorkbench(), selection);
        DatabaseTraceWizardDialog dialog = new DatabaseTraceWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
