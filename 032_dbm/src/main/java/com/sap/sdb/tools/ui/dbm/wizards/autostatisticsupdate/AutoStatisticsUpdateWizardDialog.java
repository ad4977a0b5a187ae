/*
 * Dialog for the auto statistics update wizard; it passes its fixed dialog id to the base dialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public class AutoStatisticsUpdateWizardDialog extends BaseDatabaseWizardDialog {

	/**
	 * Handed to the base dialog constructor as this dialog's identifier.
	 */
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.autoupdatestatisticswizarddialog";

	public AutoStatisticsUpdateWizardDialog(Shell parentShell, IWizard newWizard) {

		super(parentShell, newWizard, DIALOG_ID);
	}
}
