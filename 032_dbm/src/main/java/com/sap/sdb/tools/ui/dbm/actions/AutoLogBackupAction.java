/*
 * Menu action that resolves the selected database through the base class and then opens the
 * automatic log backup wizard on the current selection. If the data area is full, it first runs
 * the data-area-full dialog and then still goes on to the wizard.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.ui.dbm.wizards.autologbackup.AutoLogBackupWizard;
import com.sap.sdb.tools.ui.dbm.wizards.autologbackup.AutoLogBackupWizardDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class AutoLogBackupAction extends BaseDatabaseAction {

	public AutoLogBackupAction() {
		super("Automatic Log Backup...");
		setToolTipText("Activate/deactivate automatic log backup...");
	}

	public void run() {
		// Must run before getDMDatabase, which only returns what init resolved.
		init();
		IDM_Database dmDatabase = getDMDatabase();
		if (dmDatabase != null) {
			if (dmDatabase.getState().isDataFull()) {
				openDataAreaFullWizard();
			}
			IStructuredSelection selection = (IStructuredSelection)getSelection();
			AutoLogBackupWizard wizard = new AutoLogBackupWizard();
			wizard.init(PlatformUI.getWorkbench(), selection);
			AutoLogBackupWizardDialog dialog = new AutoLogBackupWizardDialog(getShell(), wizard);
			dialog.create();
			dialog.open();
		} else {
			// The error dialog carries the status from init when that status is an error.
			showMessage("Can not open auto log backup dialog.");
		}
	}

}
