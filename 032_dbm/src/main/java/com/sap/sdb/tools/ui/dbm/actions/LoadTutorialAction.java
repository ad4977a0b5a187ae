/*
 * Opens the load-tutorial wizard for the current selection. Each run creates a new wizard,
 * initialises it with the workbench and selection, then creates and opens its dialog on the
 * action's shell.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.loadtutorial.LoadTutorialWizard;
import com.sap.sdb.tools.ui.dbm.wizards.loadtutorial.LoadTutorialWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class LoadTutorialAction extends BaseResourceAction {

    public LoadTutorialAction() {
        super("Load Tutorial...");
        setToolTipText("Load Tutorial...");
    }

    public void run() {
        // The selection must be structured, or this cast throws ClassCastException.
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        LoadTutorialWizard wizard = new LoadTutorialWizard();
        wizard.init(PlatformUI.getWorkbench(), selection);
        LoadTutorialWizardDialog dialog = new LoadTutorialWizardDialog(getShell(), wizard);
        dialog.create();
        dialog.open();
    }
}
