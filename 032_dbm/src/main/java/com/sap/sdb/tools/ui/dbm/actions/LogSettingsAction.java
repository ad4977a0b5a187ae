/*
 * Opens the log settings wizard on the current selection. A wizard type given at construction,
 * UNKNOWN by default, is stored and passed to a new wizard on each run, which is initialised with
 * the workbench and selection before its dialog is created and opened.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.logsettings.LogSettingsWizard;
import com.sap.sdb.tools.ui.dbm.wizards.logsettings.LogSettingsWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class LogSettingsAction extends BaseResourceAction {

    /**
     * Set once in the constructor and reused for every run.
     */
    private LogSettingsWizard.TYPE type;

    public LogSettingsAction() {
        this(LogSettingsWizard.TYPE.UNKNOWN);
    }

    public LogSettingsAction(LogSettingsWizard.TYPE type) {
        super("Log Settings...");
        setToolTipText("Log Settings...");
        this.type = type;
    }

    public void run() {
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        LogSettingsWizard wizard = new LogSettingsWizard(type);
        wizard.init(PlatformUI.getWorkbench(), selection);
        LogSettingsWizardDialog dialog = new LogSettingsWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
