/*
 * Hosts the data-area-extension wizard and passes its fixed DIALOG_ID to the base database wizard
 * dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareaextension;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class DataAreaExtensionWizardDialog extends BaseDatabaseWizardDialog
{
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.dataareaextensionwizarddialog";
	
	/**
	 * Constructor for DataAreaExtensionWizardDialog.
	 * @param parentShell
	 * @param newWizard
	 */
	public DataAreaExtensionWizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard, DIALOG_ID);
	}
}
