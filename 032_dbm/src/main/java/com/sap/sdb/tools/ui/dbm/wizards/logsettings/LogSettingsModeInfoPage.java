/*
 * Explains the log mode currently set for the database and, on finish, asks the LogSettingsWizard
 * to switch to the other mode. The current mode is read from the database's log area settings each
 * time it is needed: to choose the message text, to pick the new mode and to decide the next page.
 * Going from single to mirrored continues to the MODE_VOLUMES page, where mirror devices are
 * entered. Going from mirrored to single ends on this page.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class LogSettingsModeInfoPage extends LogSettingsWizardPage {

	private FormTextExtension text;

	public LogSettingsModeInfoPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text"));
		setDescription(DBMUIMessages.getString("LogSetting.Type.Mode.Title.text"));
	}

	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");
		
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		// The text is chosen once, when the controls are built, and is not refreshed later.
		if (getDMDatabase().getLogArea().getLogAreaSettings().getLogMode() == IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED) {
			text.append(DBMUIMessages.getString("LogSetting.Type.Mode.Mirrored.text"));
		} else {
			text.append(DBMUIMessages.getString("LogSetting.Type.Mode.Single.text"));
		}
		text.finishText();
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 420;
		text.setLayoutData(gd);

		setPage();
	}

	public void setVisible(boolean visible) {
		// The page counts as complete only while it is shown.
		setPageComplete(visible);
		super.setVisible(visible);
	}
	
	/**
	 * Toggles the mode: MIRRORED becomes SINGLE, and any other value becomes MIRRORED. It returns
	 * true so the finish goes ahead.
	 */
	public boolean handelFinishPressed() {
		if (getDMDatabase().getLogArea().getLogAreaSettings().getLogMode() == IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED) {
			getLogSettingsWizard().setNewLogMode(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE);
		} else {
			getLogSettingsWizard().setNewLogMode(IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED);
		}
		return true;
	}

	public IWizardPage getNextPage() {
		LogSettingsWizard wizard = (LogSettingsWizard)getWizard();
		// Only a database in single mode needs mirror devices, so only then is there a next page.
		if (getDMDatabase().getLogArea().getLogAreaSettings().getLogMode() == IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.SINGLE) {
			return wizard.getPage("MODE_VOLUMES");
		} else {
			return null;
		}
	}

	/**
	 * Marks the page complete and relabels the dialog's buttons with "Start" and the cancel label.
	 */
	private void setPage() {
		setPageComplete(true);
		if (getDMDatabase().getLogArea().getLogAreaSettings().getLogMode() == IDM_LogAreaSettings.DM_LOGAREA_LOG_MODE.MIRRORED) {
			getLogSettingsWizard().getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
		} else {
			getLogSettingsWizard().getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);
		}
	}

}
