/*
 * Gate page of the log-writer wizard that accepts the database only in the admin state and then
 * leads to the page registered as WRITER_INFO. The allowed states are set each time the page is
 * shown. The two overridden hooks fill the page with a paragraph giving the current state text and
 * a writer hint, one version for an invalid state and one for a valid state, and set the button
 * flags to match.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_StateValue;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizard;
import com.sap.sdb.tools.ui.dbm.wizards.DatabaseStatePage;

import org.eclipse.jface.wizard.IWizardPage;

public class LogSettingsWriterDatabaseStatePage extends DatabaseStatePage {

	public LogSettingsWriterDatabaseStatePage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("LogSetting.Type.Writer.Title.text")); //$NON-NLS-1$
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Set before super.setVisible so the admin-only list is in place when the page becomes
			// visible.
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
	public boolean canFlipToNextPage() {
		// Next depends only on completion, since getNextPage always names a page.
		return isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() {
		LogSettingsWizard wizard = (LogSettingsWizard) getWizard();
		// The page is looked up by name, so it is null if no page named WRITER_INFO was added to
		// the wizard.
		return wizard.getPage("WRITER_INFO"); //$NON-NLS-1$
	}

	@Override
	protected void setPageInvalidDatabaseState() {

		IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard())
				.getDMDatabase();
		// The paragraph holds the state text, then a blank line from two breaks, then the writer
		// hint.
		StringBuffer s = new StringBuffer();
		s.append("<p>"); //$NON-NLS-1$
		s.append(DBMUIMessages.getString(
				"General.DatabaseStateText.text1", dmDatabase.getState().getValue().getText())); //$NON-NLS-1$
		s.append("<br/><br/>"); //$NON-NLS-1$
		s.append(DBMUIMessages.getString(
				"LogSetting.Type.Writer.DBState.text1")); //$NON-NLS-1$
		s.append("</p>"); //$NON-NLS-1$
		setText(s.toString());
		// Only the second flag is enabled here, while the valid case below turns all three off.
		setButtonsEnabled(new boolean[] { false, true, false });
	}

	@Override
	protected void setPageValidDatabaseState() {

		IDM_Database dmDatabase = ((BaseDatabaseWizard) getWizard())
				.getDMDatabase();
		StringBuffer s = new StringBuffer();
		s.append("<p>"); //$NON-NLS-1$
		s.append(DBMUIMessages.getString(
				"General.DatabaseStateText.text2", dmDatabase.getState().getValue().getText())); //$NON-NLS-1$
		s.append("<br/><br/>"); //$NON-NLS-1$
		s.append(DBMUIMessages.getString(
				"LogSetting.Type.Writer.DBState.text2")); //$NON-NLS-1$
		s.append("</p>"); //$NON-NLS-1$
		setText(s.toString());
		setButtonsEnabled(new boolean[] { false, false, false });

	}
}
