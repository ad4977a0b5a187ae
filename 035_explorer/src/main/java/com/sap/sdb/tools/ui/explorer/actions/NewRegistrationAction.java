/*
 * Starts the registration wizard for the current selection. It shows the wizard in a
 * RegistrationWizardDialog rather than a plain wizard dialog.
 */
package com.sap.sdb.tools.ui.explorer.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.explorer.wizards.registration.RegistrationWizard;
import com.sap.sdb.tools.ui.explorer.wizards.registration.RegistrationWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class NewRegistrationAction extends BaseResourceAction {

	public void run() {
		RegistrationWizard wizard = new RegistrationWizard();
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)getSelection());
		
		// RegistrationWizardDialog takes the place of a plain WizardDialog; create builds the
		// pages before open shows them.
		RegistrationWizardDialog dialog = new RegistrationWizardDialog(getWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.open();
	}

}
