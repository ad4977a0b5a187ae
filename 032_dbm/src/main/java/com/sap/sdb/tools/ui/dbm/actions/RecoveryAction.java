/*
 * Starts the recovery wizard for the current selection. The wizard is initialised with the
 * workbench and the selection, then shown in its own dialog, which is created before it is opened.
 * The selection must be an IStructuredSelection, or the cast throws.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.recovery.RecoveryWizard;
import com.sap.sdb.tools.ui.dbm.wizards.recovery.RecoveryWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Action to start the recovery wizard.
 * 
 */
public class RecoveryAction extends BaseResourceAction {

	public RecoveryAction() {
		super("Recovery..."); //$NON-NLS-1$
	}

	@Override
	public void run() {
		IStructuredSelection selection = (IStructuredSelection) getSelection();
		RecoveryWizard wizard = new RecoveryWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);
		RecoveryWizardDialog dialog = new RecoveryWizardDialog(getShell(), wizard);
		dialog.create();
		dialog.open();
	}

}
