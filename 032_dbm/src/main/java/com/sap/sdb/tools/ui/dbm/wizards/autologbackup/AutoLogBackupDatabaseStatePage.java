/*
 * Database-state page for the automatic log backup wizard that accepts only the online state. The
 * valid states are set on every show before super.setVisible, because the base page validates when
 * it becomes visible. The two hooks swap the explanatory text and enable only the third state
 * button while the database is not online, and no button while it is.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autologbackup;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class AutoLogBackupDatabaseStatePage extends DatabaseStatePage {

	public AutoLogBackupDatabaseStatePage() {
		setTitle(DBMUIMessages.getString("AutoLogBackup.DBState.Title.text"));
		setDescription(DBMUIMessages
				.getString("AutoLogBackup.DBState.Description.text"));
	}

	public void setVisible(boolean visible) {
		if (visible)
			setValidStates(new int[] { IDM_StateValue.DM_STATE_VALUE_ONLINE });
		super.setVisible(visible);
	}

	public boolean handelBackPressed() {
		return true;
	}

	public boolean handelNextPressed() {
		return true;
	}

	protected void setPageInvalidDatabaseState() {
		setText(DBMUIMessages.getString("AutoLogBackup.DBState.Invalid.text"));
		setButtonsEnabled(new boolean[] { false, false, true });
	}

	protected void setPageValidDatabaseState() {
		setText(DBMUIMessages.getString("AutoLogBackup.DBState.Valid.text"));
		setButtonsEnabled(new boolean[] { false, false, false });
	}
}
