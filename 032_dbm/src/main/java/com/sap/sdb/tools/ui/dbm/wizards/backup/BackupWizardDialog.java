/*
 * Dialog for the backup wizard; it passes the wizard and its fixed dialog id to the base dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.swt.widgets.Shell;

public class BackupWizardDialog extends BaseDatabaseWizardDialog {

	/**
	 * Handed to the base dialog constructor as this dialog's identifier.
	 */
	public static final String	DIALOG_ID	= "com.sap.sdb.tools.ui.dbmdialogs.backupwizarddialog";

	public BackupWizardDialog(Shell parentShell, BackupWizard wizard) {

		super(parentShell, wizard, DIALOG_ID);
	}
}
