/*
 * Hosts a wizard in a BaseDatabaseWizardDialog, passing DIALOG_ID as the dialog's identifier to
 * the base class.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class DropDatabaseWizardDialog extends BaseDatabaseWizardDialog 
{
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.dropdatabasewizarddialog";

    public DropDatabaseWizardDialog(Shell parentShell, IWizard newWizard) 
	{
		super(parentShell, newWizard, DIALOG_ID);
	}
}
