/*
 * Database state page for the backup wizard. Admin and online are the accepted states, and the
 * page shows its text with the same three button flags in both the valid and the invalid case.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class BackupWizardDatabaseStatePage extends DatabaseStatePage {

	public BackupWizardDatabaseStatePage() {

		setTitle(DBMUIMessages.getString("BackupDatabase.DBState.Title.text"));
		setDescription(DBMUIMessages.getString("BackupDatabase.DBState.Description.text"));
	}

	@Override
	public void setVisible(boolean visible) {

		if (visible)
			setValidStates(new int[]{IDM_StateValue.DM_STATE_VALUE_ADMIN, IDM_StateValue.DM_STATE_VALUE_ONLINE});
		super.setVisible(visible);
	}

	@Override
	public boolean handelBackPressed() {

		return true;
	}

	@Override
	public boolean handelNextPressed() {

		return true;
	}

	@Override
	protected void setPageInvalidDatabaseState() {

		setText(DBMUIMessages.getString("BackupDatabase.DBState.Invalid.text"));
		// These are the same flags as in the valid case; only the text differs.
		setButtonsEnabled(new boolean[]{false, true, true});
	}

	@Override
	protected void setPageValidDatabaseState() {

		IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard()).getDMDatabase();
		// The text names the database's current state, for example admin or online.
		setText(DBMUIMessages.getString("BackupDatabase.DBState.Valid.text", dmDatabase.getState().getValue().getText()));
		setButtonsEnabled(new boolean[]{false, true, true});
	}
}
