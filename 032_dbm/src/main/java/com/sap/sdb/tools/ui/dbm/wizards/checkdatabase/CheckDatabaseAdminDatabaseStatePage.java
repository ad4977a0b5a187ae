/*
 * Wizard page that lets the admin-mode database check proceed only while the database is in the
 * admin state. When it is shown, it relabels the dialog buttons and hands DM_STATE_VALUE_ADMIN to
 * its DatabaseStatePage base as the single valid state. Its two text builders combine the current
 * state's text with an admin-specific message and set how the three buttons are enabled. Moving
 * forward opens the wizard page registered under the name "ADMIN".
 */
package com.sap.sdb.tools.ui.dbm.wizards.checkdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;

public class CheckDatabaseAdminDatabaseStatePage extends DatabaseStatePage {

	public CheckDatabaseAdminDatabaseStatePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("CheckDB.Title.text"));
		setDescription(DBMUIMessages.getString("CheckDB.Type.Admin.Title.text"));
	}

	/**
	 * These steps run only when the page becomes visible, and they run before super.setVisible, so
	 * the buttons and the valid-state list are already set when the base class's setVisible
	 * executes.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			((BaseDatabaseWizard) getWizard()).getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
			setValidStates(new int[] {IDM_StateValue.DM_STATE_VALUE_ADMIN});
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
	 * Whether the user can go forward depends only on page completeness, not on whether
	 * getNextPage finds a page.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}
	
	/**
	 * The page is looked up by name each time, so it must be registered in CheckDatabaseWizard
	 * under exactly "ADMIN".
	 */
	public IWizardPage getNextPage() {
		CheckDatabaseWizard wizard = (CheckDatabaseWizard)getWizard();
		return wizard.getPage("ADMIN");
	}

	/**
	 * Puts the state text from the text1 keys into the page and enables only the middle button of
	 * the three.
	 */
	protected void setPageInvalidDatabaseState(){
		IDM_Database dmDatabase = ((BaseDatabaseWizard)getWizard()).getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>");
		s.append(DBMUIMessages.getString("General.DatabaseStateText.text1", dmDatabase.getState().getValue().getText()));
		s.append("<br/><br/>");
		s.append(DBMUIMessages.getString("CheckDB.Type.Admin.DBState.text1"));
		s.append("</p>");
		setText(s.toString());
		setButtonsEnabled(new boolean[]{false, true, false});
	}
	
	/**
	 * Uses the text2 keys and disables all three buttons, which is the only difference from the
	 * invalid-state variant.
	 */
	protected void setPageValidDatabaseState(){
		IDM_Database dmDatabase = ((BaseDatabaseWizard)getWizard()).getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>");
		s.append(DBMUIMessages.getString("General.DatabaseStateText.text2", dmDatabase.getState().getValue().getText()));
		s.append("<br/><br/>");
		s.append(DBMUIMessages.getString("CheckDB.Type.Admin.DBState.text2"));
		s.append("</p>");
		setText(s.toString());
		setButtonsEnabled(new boolean[]{false, false, false});
	}	
	
	
}
