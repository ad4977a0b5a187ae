/*
 * Wizard dialog for the log-area-full wizard; it only passes the parent shell, the wizard and its
 * fixed dialog id to the base dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logareafull;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class LogAreaFullWizardDialog extends BaseDatabaseWizardDialog {

	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.logareafullwizarddialog";

	public LogAreaFullWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard, DIALOG_ID);
	}
}
