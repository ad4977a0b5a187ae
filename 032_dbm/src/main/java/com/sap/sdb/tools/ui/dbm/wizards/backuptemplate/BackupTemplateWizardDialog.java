/*
 * Wizard dialog for backup templates that passes the shell, the wizard and its fixed DIALOG_ID to
 * the base database wizard dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backuptemplate;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class BackupTemplateWizardDialog extends BaseDatabaseWizardDialog
{
    public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.backuptemplatewizarddialog"; //$NON-NLS-1$

    public BackupTemplateWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard, DIALOG_ID);
    }
}
