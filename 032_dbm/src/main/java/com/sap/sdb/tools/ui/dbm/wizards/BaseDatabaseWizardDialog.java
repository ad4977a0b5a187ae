/*
 * Abstract dialog type that BaseDatabaseWizard.getDialog casts its container to; it passes the
 * shell, wizard and settings id to BaseWizardDialog.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;

public abstract class BaseDatabaseWizardDialog extends BaseWizardDialog {

	public BaseDatabaseWizardDialog(Shell parentShell, IWizard newWizard, String id) {
		super(parentShell, newWizard, id);
	}

}
