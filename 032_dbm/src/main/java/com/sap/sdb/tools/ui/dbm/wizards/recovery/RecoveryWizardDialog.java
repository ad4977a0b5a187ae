/*
 * Dialog that hosts the recovery wizard and passes a fixed ID string to the base dialog.
 * RecoveryWizard.getDialog casts its container to this type.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class RecoveryWizardDialog extends BaseDatabaseWizardDialog {

	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.recoverywizarddialog"; //$NON-NLS-1$

	public RecoveryWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard, DIALOG_ID);
	}

}
