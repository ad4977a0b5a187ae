/*
 * Initialises RegistrationWizardAddServerMinDB with the workbench and current selection. It then
 * shows the wizard in a wizard dialog on the workbench window's shell.
 */
package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.explorer.wizards.registration.RegistrationWizardAddServerMinDB;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Each run creates a fresh wizard and dialog, so no state survives between invocations.
 */
public class AddServerMinDB extends BaseResourceAction {
	public void run() {
		RegistrationWizardAddServerMinDB wizard = new RegistrationWizardAddServerMinDB();
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)getSelection());
		
		WizardDialog dialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.open();
	}
}
