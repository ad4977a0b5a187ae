/*
 * Page base whose database accessors read and write the dmDatabase held by the owning
 * BaseDatabaseWizard, so every page of one wizard shares one database; the casts fail for any
 * other wizard type.
 */
package com.sap.sdb.tools.ui.dbm.wizards;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public abstract class BaseDatabaseWizardPage extends BaseWizardPage {

	public BaseDatabaseWizardPage(String pageName) {
		super(pageName);
	}

	public BaseDatabaseWizardPage(String pageName, int style) {
		super(pageName, style);
	}

	public IDM_Database getDMDatabase() {
		return ((BaseDatabaseWizard) getWizard()).getDMDatabase();
	}

	public void setDMDatabase(IDM_Database dmDatabase) {
		((BaseDatabaseWizard) getWizard()).setDMDatabase(dmDatabase);
	}

}
