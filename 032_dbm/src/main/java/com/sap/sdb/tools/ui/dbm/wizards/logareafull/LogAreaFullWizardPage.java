/*
 * Abstract base for the log-area-full wizard's pages that gives them typed access to their
 * LogAreaFullWizard; the cast throws ClassCastException if the page belongs to any other wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logareafull;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class LogAreaFullWizardPage extends BaseDatabaseWizardPage {

	public LogAreaFullWizardPage(String pageName) {
		super(pageName);
	}

	public LogAreaFullWizardPage(String pageName, int style) {
		super(pageName, style);
	}

	public LogAreaFullWizard getLogAreaFullWizard() {
		return (LogAreaFullWizard)getWizard();
	}
}
