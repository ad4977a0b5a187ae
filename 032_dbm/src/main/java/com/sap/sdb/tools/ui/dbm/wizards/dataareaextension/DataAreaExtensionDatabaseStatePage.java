/*
 * Database-state page for the data-area-extension wizard that accepts only the online state and
 * sets its text and button enablement according to whether that state is met.
 */
package com.sap.sdb.tools.ui.dbm.wizards.dataareaextension;

import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

public class DataAreaExtensionDatabaseStatePage extends DatabaseStatePage
{
	public DataAreaExtensionDatabaseStatePage()
	{
		setTitle(DBMUIMessages.getString("DataAreaExtension.DBState.Title.text"));
		setDescription(DBMUIMessages.getString("DataAreaExtension.DBState.Description.text"));
	}
	
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// The valid states are set each time the page is shown, before the base class handles
			// visibility.
			setValidStates(new int[]{IDM_StateValue.DM_STATE_VALUE_ONLINE});
		}
		super.setVisible(visible);
	}
	
	/**
	 * Both navigation handlers return true and do nothing else.
	 */
	public boolean handelBackPressed()
	{
		return true;
	}
	
	public boolean handelNextPressed()
	{
		return true;
	}

	/**********************************************************************
	 * Protected implementations for this class
	 **********************************************************************
	 */
	protected void setPageInvalidDatabaseState()
	{
		setText(DBMUIMessages.getString("DataAreaExtension.DBState.Invalid.text"));
		// In the invalid state only the third button is enabled; in the valid state all three are
		// disabled.
		setButtonsEnabled(new boolean[]{false, false, true});
	}

	protected void setPageValidDatabaseState()
	{
		setText(DBMUIMessages.getString("DataAreaExtension.DBState.Valid.text"));
		setButtonsEnabled(new boolean[]{false, false, false});
	}
}
