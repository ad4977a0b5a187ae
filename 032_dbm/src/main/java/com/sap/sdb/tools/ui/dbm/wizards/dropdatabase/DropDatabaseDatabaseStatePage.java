/*
 * Sets up the drop-database wizard's database-state step so that only the offline state counts as
 * valid. It also supplies this wizard's own title, description and message text for the valid and
 * invalid outcomes.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dropdatabase;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class DropDatabaseDatabaseStatePage extends DatabaseStatePage {

	public DropDatabaseDatabaseStatePage() {
		super();
		setTitle(DBMUIMessages.getString("DropDatabase.DBState.Title.text"));
		setDescription(DBMUIMessages.getString("DropDatabase.DBState.Description.text"));
	}

	@Override
	public void setVisible(boolean visible) {
		// The valid states are set every time the page is shown, and before super.setVisible, so
		// the list is in place when the base page becomes visible.
		if (visible) {
			setValidStates(new int[] {IDM_StateValue.DM_STATE_VALUE_OFFLINE});
		}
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
		setText(DBMUIMessages.getString("DropDatabase.DBState.Invalid.text"));
		// Invalid state: shows the invalid message and passes three flags, with only the first one
		// true.
		setButtonsEnabled(new boolean[] { true, false, false });
	}

	@Override
	protected void setPageValidDatabaseState() {
		setText(DBMUIMessages.getString("DropDatabase.DBState.Valid.text"));
		// Valid state: all three flags are false.
		setButtonsEnabled(new boolean[] { false, false, false });
	}

}
