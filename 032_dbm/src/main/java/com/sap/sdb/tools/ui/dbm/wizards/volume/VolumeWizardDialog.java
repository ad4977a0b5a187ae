/*
 * Opens the volume wizard in the shared database wizard dialog and passes the base dialog a fixed
 * identifier along with the shell and wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.volume;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class VolumeWizardDialog extends BaseDatabaseWizardDialog {
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.volumewizarddialog";  //$NON-NLS-1$
	
	public VolumeWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard, DIALOG_ID);
	}
}
