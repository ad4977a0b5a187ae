/*
 * Wizard dialog for the automatic log backup wizard; it only passes its own dialog ID string,
 * together with the shell and wizard, to the base database wizard dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autologbackup;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class AutoLogBackupWizardDialog extends BaseDatabaseWizardDialog {
	public final static String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.autologbackupwizarddialog";

	public AutoLogBackupWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard, DIALOG_ID);
	}
}
