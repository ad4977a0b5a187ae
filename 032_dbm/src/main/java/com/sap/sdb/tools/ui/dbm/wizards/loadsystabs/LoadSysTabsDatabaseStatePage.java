/*
 * Wizard page for the system-table load that accepts only an online database. Each time it becomes
 * visible it narrows the valid states to online before the base page shows itself. Its two state
 * hooks set the message text and the button flags for the invalid and valid cases.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadsystabs;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class LoadSysTabsDatabaseStatePage extends DatabaseStatePage {

	public LoadSysTabsDatabaseStatePage() {

		super();
		this.setTitle(DBMUIMessages.getString("LoadSysTabs.DBState.Title.text")); //$NON-NLS-1$
		this.setDescription(DBMUIMessages.getString("LoadSysTabs.DBState.Description.text")); //$NON-NLS-1$
	}
	
	public void setVisible(boolean visible) {
		
		if (visible) {
			// Set before super.setVisible so the online-only list is in place when the base page
			// is shown.
			this.setValidStates(new int [] { IDM_StateValue.DM_STATE_VALUE_ONLINE });
		}
		super.setVisible(visible);
	}

	/**
	 * This handler and the next-pressed handler both return true unconditionally, so this page
	 * never blocks moving back or forward.
	 */
	public boolean handelBackPressed() {
		
		return true;
	}

	public boolean handelNextPressed() {
		
		return true;
	}

	protected void setPageInvalidDatabaseState() {
		
		setText(DBMUIMessages.getString("LoadSysTabs.DBState.Invalid.text")); //$NON-NLS-1$
		// In the invalid state only the third of the three flags is true; the valid state clears
		// all three.
		setButtonsEnabled(new boolean [] { false, false, true });
	}

	protected void setPageValidDatabaseState() {
		
		setText(DBMUIMessages.getString("LoadSysTabs.DBState.Valid.text")); //$NON-NLS-1$
		setButtonsEnabled(new boolean [] { false, false, false });
	}
	
}
