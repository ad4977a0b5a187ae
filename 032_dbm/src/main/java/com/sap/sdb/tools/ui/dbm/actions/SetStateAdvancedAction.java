package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.databasestate.DatabaseStateWizard;
import com.sap.sdb.tools.ui.dbm.wizards.databasestate.DatabaseStateWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Action to start the database state wizard.
 * 
 * 
 */
public class SetStateAdvancedAction extends BaseResourceAction {
	public SetStateAdvancedAction() {
		super("Advanced..."); //$NON-NLS-1$
		setToolTipText("Advanced..."); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The selection must be structured; the wizard is initialized with it before the dialog is
		// created and opened.
		IStructuredSelection selection = (IStructuredSelection) getSelection();
		DatabaseStateWizard wizard = new DatabaseStateWizard();
		wizard.init(PlatformUI.getWorkbench(), selection);
		DatabaseStateWizardDialog dialog = new DatabaseStateWizardDialog(getShell(), wizard);
		dialog.create();
		dialog.open();
	}
}
