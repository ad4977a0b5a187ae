/*
 * Dialog that hosts the tutorial load wizard, passing the parent shell, the wizard and a fixed
 * dialog identifier to the base dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadtutorial;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class LoadTutorialWizardDialog extends BaseDatabaseWizardDialog {

	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.loadtutorialwizarddialog"; //$NON-NLS-1$
	
	public LoadTutorialWizardDialog(Shell parentShell, IWizard newWizard) {
		
		super(parentShell, newWizard, DIALOG_ID);
	}

}
