/*
 * State page of the log settings wizard for the overwrite setting: it decides which database
 * states allow the change and what message to show. The allowed states depend on the database
 * version: below DM_VERSION_7404 only ONLINE, and from that version on ADMIN or ONLINE. The two
 * protected state hooks build an HTML paragraph that names the current state, pass it to setText,
 * and set a matching group of button flags.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

import org.eclipse.jface.wizard.IWizardPage;

public class LogSettingsOverwriteDatabaseStatePage extends DatabaseStatePage {

	public LogSettingsOverwriteDatabaseStatePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text"));
		setDescription(DBMUIMessages.getString("LogSetting.Type.Overwrite.Title.text"));
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// The valid states are set again on every show, before super.setVisible, so they
			// follow the version of the database being shown.
			if (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7404) {
				setValidStates(new int[]{IDM_StateValue.DM_STATE_VALUE_ONLINE});
			} else {
				setValidStates(new int[]{IDM_StateValue.DM_STATE_VALUE_ADMIN, IDM_StateValue.DM_STATE_VALUE_ONLINE});
			}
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
	 * Next is tied to page completeness.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	/**
	 * Always continues to OVERWRITE_INFO; canFlipToNextPage decides whether Next is enabled.
	 */
	public IWizardPage getNextPage() {
		LogSettingsWizard wizard = (LogSettingsWizard)getWizard();
		return wizard.getPage("OVERWRITE_INFO");
	}

	/**
	 * Names the same allowed states as setVisible, once in upper case and once quoted. Changing
	 * the version rule means changing setVisible and both branches here.
	 */
	protected void setPageInvalidDatabaseState() {
		IDM_Database dmDatabase = ((BaseDatabaseWizard)getWizard()).getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>");
		s.append(DBMUIMessages.getString("General.DatabaseStateText.text1", dmDatabase.getState().getValue().getText()));
		s.append("<br/><br/>");
		if (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7404) {
			s.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.DBState.text1", "ONLINE"));
		} else {
			s.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.DBState.text1", "ADMIN or ONLINE"));
		}
		s.append("<br/><br/>");
		if (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7404) {
			s.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.DBState.text2", "'Online'"));
		} else {
			s.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.DBState.text2", "'Admin' or 'Online'"));
		}
		s.append("</p>");
		setText(s.toString());
		setButtonsEnabled(new boolean[]{false, true, true});
	}

	/**
	 * Reports the current state as acceptable and adds the explanation text for the overwrite
	 * setting.
	 */
	protected void setPageValidDatabaseState() {
		IDM_Database dmDatabase = ((BaseDatabaseWizard)getWizard()).getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>");
		s.append(DBMUIMessages.getString("General.DatabaseStateText.text2", dmDatabase.getState().getValue().getText()));
		s.append("<br/><br/>");
		s.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.DBState.text3"));
		s.append("</p>");
		setText(s.toString());
		setButtonsEnabled(new boolean[]{false, false, false});
	}

}
