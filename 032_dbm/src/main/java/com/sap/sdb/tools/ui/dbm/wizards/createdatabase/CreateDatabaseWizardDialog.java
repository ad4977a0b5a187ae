/*
 * Hosts the create-database wizard and passes its fixed DIALOG_ID to the base dialog;
 * CreateDatabaseWizard.getDialog casts its container to this type.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.ui.dbm.wizards.BaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class CreateDatabaseWizardDialog extends BaseWizardDialog
{
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.createdatabasewizarddialog";
	
	/**
	 * Constructor for CreateDatabaseWizardDialog.
	 * @param parentShell
	 * @param newWizard
	 */
	public CreateDatabaseWizardDialog(Shell parentShell, IWizard newWizard) 
	{
		super(parentShell, newWizard, DIALOG_ID);
	}
}
