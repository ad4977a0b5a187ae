/*
 * Gate page of the recovery wizard that accepts the database only in admin state and shows a fixed
 * message for the valid or invalid case instead of the state text.
 */
package com.sap.sdb.tools.ui.dbm.wizards.recovery;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class RecoveryWizardDatabaseStatePage extends DatabaseStatePage {

	public RecoveryWizardDatabaseStatePage() {
		setTitle(DBMUIMessages.getString("RecoverDatabase.DBState.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("RecoverDatabase.DBState.Description.text")); //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The allowed state is set again each time the page appears, before the superclass
			// shows it.
			setValidStates(new int[] { IDM_StateValue.DM_STATE_VALUE_ADMIN });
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
		setText(DBMUIMessages.getString("RecoverDatabase.DBState.Invalid.text")); //$NON-NLS-1$

		// The invalid case enables only the second flag, while the valid case below clears all
		// three.
		setButtonsEnabled(new boolean[] { false, true, false });
	}

	@Override
	protected void setPageValidDatabaseState() {
		setText(DBMUIMessages.getString("RecoverDatabase.DBState.Valid.text")); //$NON-NLS-1$

		setButtonsEnabled(new boolean[] { false, false, false });

	}
}
