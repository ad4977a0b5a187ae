/*
 * Dialog for the trace wizard. It passes the parent shell, the wizard and its fixed DIALOG_ID to
 * the base dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databasetrace;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class DatabaseTraceWizardDialog extends BaseDatabaseWizardDialog {
	
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.databasetracewizarddialog";
	
	public DatabaseTraceWizardDialog( Shell parentShell, IWizard newWizard ) {
		super( parentShell, newWizard, DIALOG_ID );
	}
}
