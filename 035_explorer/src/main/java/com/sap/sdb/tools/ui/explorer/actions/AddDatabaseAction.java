/*
 * Opens the registration wizard in a dialog parented to the active workbench window's shell.
 * Before that, the wizard is initialised with the workbench and the current selection.
 */
package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.explorer.wizards.registration.RegistrationWizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Action feuert wizard zum Hinzuf√ºgen einer existierenden Verbindung
 */
public class AddDatabaseAction extends BaseResourceAction {

	public void run() {
		RegistrationWizard wizard = new RegistrationWizard();
		// init runs before the dialog is created, so the wizard already holds the workbench and
		// selection when create builds its pages.
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)getSelection());
		
		WizardDialog dialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
		// create builds the shell and pages; open then shows the dialog.
		dialog.create();
		dialog.open();
	}

}
