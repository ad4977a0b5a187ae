/*
 * Base for the backup wizard pages. It gives each page a title taken from the action's backup
 * type, and it gives typed access to the backup wizard and its action.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class BackupWizardPage extends BaseDatabaseWizardPage {

	public BackupWizardPage(String pageName) {

		super(pageName);
	}

	@Override
	public String getTitle() {

		// The title follows the action's current type, so it can change after the type page. Any
		// other type, including unknown, falls back to the title set with setTitle.
		switch (getDMBackupAction().getBackupType()) {
			case IDM_Backup.DM_BACKUP_TYPE_COMPLETE:
				return "Complete Data Backup";
			case IDM_Backup.DM_BACKUP_TYPE_INCREMENTAL:
				return "Incremental Data Backup";
			case IDM_Backup.DM_BACKUP_TYPE_LOG:
				return "Log Backup";
			case IDM_Backup.DM_BACKUP_TYPE_AUTOLOG:
				return "Automatic Log  Backup";
		}
		return super.getTitle();
	}

	public BackupWizard getBackupWizard() {

		// Throws ClassCastException if the page is placed in any other wizard type.
		return (BackupWizard) getWizard();
	}

	public IDM_BackupAction getDMBackupAction() {

		return getBackupWizard().getDMBackupAction();
	}
}
