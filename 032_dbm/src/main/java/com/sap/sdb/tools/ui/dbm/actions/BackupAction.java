package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.dbm.wizards.backup.BackupWizard;
import com.sap.sdb.tools.ui.dbm.wizards.backup.BackupWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class BackupAction extends BaseResourceAction {
	
	public BackupAction() {
		super("Backup...");
	}
	
	/**
	 * Opens the backup wizard on the current selection, which must be an IStructuredSelection.
	 */
	public void run() {
		BackupWizard wizard = new BackupWizard();
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection)getSelection());
		BackupWizardDialog dialog = new BackupWizardDialog(getShell(), wizard);
		dialog.create();
		dialog.open();
	}

}
