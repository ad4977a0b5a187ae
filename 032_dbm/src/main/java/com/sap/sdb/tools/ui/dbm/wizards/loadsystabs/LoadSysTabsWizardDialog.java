/*
 * Dialog that hosts the system-table load wizard, passing the parent shell, the wizard and a fixed
 * dialog identifier to the base dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadsystabs;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class LoadSysTabsWizardDialog extends BaseDatabaseWizardDialog {

	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.loadsystabswizarddialog"; //$NON-NLS-1$
	
	public LoadSysTabsWizardDialog(Shell parentShell, IWizard newWizard) {
		
		super(parentShell, newWizard, DIALOG_ID);
	}

}
