/*
 * Common base for the automatic log backup pages; getAutoLogBackupWizard casts the owning wizard,
 * so it assumes that wizard is an AutoLogBackupWizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autologbackup;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class AutoLogBackupWizardPage extends BaseDatabaseWizardPage {

	public AutoLogBackupWizardPage(String pageName) {
		super(pageName);
	}

	public AutoLogBackupWizardPage(String pageName, int style) {
		super(pageName, style);
	}

	public AutoLogBackupWizard getAutoLogBackupWizard() {
		return (AutoLogBackupWizard) getWizard();
	}
}
