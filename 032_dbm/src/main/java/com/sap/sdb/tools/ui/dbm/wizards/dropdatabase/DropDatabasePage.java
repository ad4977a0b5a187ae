/*
 * Base class for the drop-database wizard pages. It gives each page a one-time-setup flag and
 * reaches the shared drop action through the owning wizard.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardPage;

public abstract class DropDatabasePage extends BaseDatabaseWizardPage {
	
	protected boolean pageInitialized = false;

	public DropDatabasePage(String pageName) {
		super(pageName);
	}

	public DropDatabaseWizard getDropDatabaseWizard() {
		// The cast throws ClassCastException if the page belongs to any other wizard type.
		return (DropDatabaseWizard) getWizard();
	}

	public IDM_DropDatabaseAction getDMDropDatabaseAction() {
		return getDropDatabaseWizard().getDMDropDatabaseAction();
	}

}
