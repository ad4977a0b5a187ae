/*
 * Runs RegistrationWizardAddDatabaseMinDB for the current selection. The wizard gets the workbench
 * and the selection, then is shown in a standard wizard dialog on the workbench window's shell.
 */
package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.explorer.wizards.registration.RegistrationWizardAddDatabaseMinDB;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the RegistrationWizardAddDatabaseMinDB wizard for the current selection.
 */
public class AddDatabaseMinDB extends BaseResourceAction {

	public void run() {
		
		RegistrationWizardAddDatabaseMinDB wizard = new RegistrationWizardAddDatabaseMinDB();
		// getSelection is cast to a structured selection because that is the form the wizard's
		// init takes.
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)getSelection());
		
		// A new wizard and dialog are built on every run, so nothing carries over from an earlier
		// invocation.
		WizardDialog dialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.open();
	}

}
