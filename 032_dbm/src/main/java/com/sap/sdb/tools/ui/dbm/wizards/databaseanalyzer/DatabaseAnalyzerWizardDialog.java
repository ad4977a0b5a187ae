/*
 * Dialog for the analyzer wizard; it only passes the fixed DIALOG_ID to the base dialog together
 * with the shell and the wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.databaseanalyzer;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class DatabaseAnalyzerWizardDialog extends BaseDatabaseWizardDialog {
    public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.databaseanaylzerwizarddialog"; //$NON-NLS-1$

    public DatabaseAnalyzerWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard, DIALOG_ID);
    }
}
