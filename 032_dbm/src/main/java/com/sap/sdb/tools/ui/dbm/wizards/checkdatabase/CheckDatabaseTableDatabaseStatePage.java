/*
 * Wizard page that lets the single-table check proceed only while the database is online. When it
 * is shown, it relabels the dialog buttons and hands DM_STATE_VALUE_ONLINE to its
 * DatabaseStatePage base as the single valid state. Its two text builders combine the current
 * state's text with a table-check message and set how the three buttons are enabled. Moving
 * forward opens the wizard page registered under the name "TABLE".
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;

public class CheckDatabaseTableDatabaseStatePage extends DatabaseStatePage {

	public CheckDatabaseTableDatabaseStatePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CheckDB.Title.text"));
		setDescription(DBMUIMessages.getString("CheckDB.Type.Table.Title.text"));
	}

	/**
	 * These steps run only when the page becomes visible, and they run before super.setVisible, so
	 * the buttons and the valid-state list are already set when the base class's setVisible
	 * executes.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			((BaseDatabaseWizard) getWizard()).getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
			setValidStates(new int[] {IDM_StateValue.DM_STATE_VALUE_ONLINE});
		}
		super.setVisible(visible);
	}

	public boolean handelBackPressed() {
		return true;
	}

	public boolean handelNextPressed() {
		return true;
	}

	/**
	 * Whether the user can go forward depends only on completeness, not on the next-page lookup.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	/**
	 * The target page must be registered in CheckDatabaseWizard under exactly "TABLE".
	 */
	public IWizardPage getNextPage() {
		CheckDatabaseWizard wizard = (CheckDatabaseWizard) getWizard();
		return wizard.getPage("TABLE");
	}

	/**
	 * Uses the text1 keys and enables only the third button, the same pattern as the online state
	 * page.
	 */
	protected void setPageInvalidDatabaseState() {
		IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard()).getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>");
		s.append(DBMUIMessages.getString("General.DatabaseStateText.text1", dmDatabase.getState().getValue().getText()));
		s.append("<br/><br/>");
		s.append(DBMUIMessages.getString("CheckDB.Type.Table.DBState.text1"));
		s.append("</p>");
		setText(s.toString());
		setButtonsEnabled(new boolean[] { false, false, true });
	}

	/**
	 * Uses the text2 keys and disables all three buttons.
	 */
	protected void setPageValidDatabaseState() {
		IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard()).getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>");
		s.append(DBMUIMessages.getString("General.DatabaseStateText.text2", dmDatabase.getState().getValue().getText()));
		s.append("<br/><br/>");
		s.append(DBMUIMessages.getString("CheckDB.Type.Table.DBState.text2"));
		s.append("</p>");
		setText(s.toString());
		setButtonsEnabled(new boolean[] { false, false, false });
	}

}
