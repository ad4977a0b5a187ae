/*
 * Wizard page for the tutorial load that accepts only an online database. Each time it is shown it
 * narrows the valid states to online before the base page becomes visible. Its two hooks set the
 * message and the button flags for the invalid and valid states.
 */
package com.sap.sdb.tools.ui.dbm.wizards.loadtutorial;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class LoadTutorialDatabaseStatePage extends DatabaseStatePage {

	public LoadTutorialDatabaseStatePage() {

		super();
		this.setTitle(DBMUIMessages.getString("LoadTutorial.DBState.Title.text")); //$NON-NLS-1$
		this.setDescription(DBMUIMessages.getString("LoadTutorial.DBState.Description.text")); //$NON-NLS-1$
	}
	
	public void setVisible(boolean visible) {
		
		if (visible) {
			// Done before super.setVisible so the online-only list is in place when the base page
			// shows.
			this.setValidStates(new int [] { IDM_StateValue.DM_STATE_VALUE_ONLINE });
		}
		super.setVisible(visible);
	}

	/**
	 * Returns true unconditionally, as does the next handler, so this page never vetoes
	 * navigation.
	 */
	public boolean handelBackPressed() {
		
		return true;
	}

	public boolean handelNextPressed() {
		
		return true;
	}

	protected void setPageInvalidDatabaseState() {
		
		setText(DBMUIMessages.getString("LoadTutorial.DBState.Invalid.text")); //$NON-NLS-1$
		// In the invalid state only the third flag is true; in the valid state all three are
		// false.
		setButtonsEnabled(new boolean [] { false, false, true });
	}

	protected void setPageValidDatabaseState() {
		
		setText(DBMUIMessages.getString("LoadTutorial.DBState.Valid.text")); //$NON-NLS-1$
		setButtonsEnabled(new boolean [] { false, false, false });
	}
	
}
