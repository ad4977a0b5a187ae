/*
 * Keeps the auto statistics update wizard from going on until the database is online. Each time
 * the page is shown, it sets online as the only accepted state. The two hook overrides then give
 * the text and the three button flags for the valid and the invalid case.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autostatisticsupdate;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class AutoStatisticsUpdateDatabaseStatePage extends DatabaseStatePage {

	public AutoStatisticsUpdateDatabaseStatePage() {

		setTitle(DBMUIMessages.getString("AutoStatisticsUpdate.DBState.Title.text"));
		setDescription(DBMUIMessages.getString("AutoStatisticsUpdate.DBState.Description.text"));
	}

	@Override
	public void setVisible(boolean visible) {

		// only the online state is accepted
		if (visible)
			setValidStates(new int[]{IDM_StateValue.DM_STATE_VALUE_ONLINE});

		// The accepted states are set first, so they are in place when the base setVisible runs.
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

		setText(DBMUIMessages.getString("AutoStatisticsUpdate.DBState.Invalid.text"));
		// Only the third flag differs from the valid case below.
		setButtonsEnabled(new boolean[]{false, false, true});
	}

	@Override
	protected void setPageValidDatabaseState() {

		setText(DBMUIMessages.getString("AutoStatisticsUpdate.DBState.Valid.text"));
		setButtonsEnabled(new boolean[]{false, false, false});
	}
}
