/*
 * Base for log-settings wizard pages, giving each page typed access to its owning
 * LogSettingsWizard by casting getWizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class LogSettingsWizardPage extends BaseDatabaseWizardPage {

	public LogSettingsWizardPage(String pageName) {
		super(pageName);
	}

	public LogSettingsWizard getLogSettingsWizard() {
		return (LogSettingsWizard) getWizard();
	}

}
