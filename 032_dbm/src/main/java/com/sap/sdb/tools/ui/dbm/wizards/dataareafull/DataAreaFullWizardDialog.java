/*
 * Dialog for the data-area-full wizard; it only passes the fixed DIALOG_ID to the base dialog
 * together with the shell and the wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareafull;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class DataAreaFullWizardDialog extends BaseDatabaseWizardDialog {
    public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.dataareafullwizarddialog"; //$NON-NLS-1$

    public DataAreaFullWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard, DIALOG_ID);
    }
}
