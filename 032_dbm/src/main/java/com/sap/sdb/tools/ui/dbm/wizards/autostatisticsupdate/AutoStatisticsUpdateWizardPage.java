/*
 * Base for the auto statistics update pages; it adds typed access to the owning wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class AutoStatisticsUpdateWizardPage extends BaseDatabaseWizardPage {

	public AutoStatisticsUpdateWizardPage(String pageName) {

		super(pageName);
	}

	public AutoStatisticsUpdateWizardPage(String pageName, int style) {

		super(pageName, style);
	}

	public AutoStatisticsUpdateWizard getAutoStatisticsUpdateWizard() {

		// Throws ClassCastException if the page is placed in any other wizard type.
		return (AutoStatisticsUpdateWizard) getWizard();
	}
}
