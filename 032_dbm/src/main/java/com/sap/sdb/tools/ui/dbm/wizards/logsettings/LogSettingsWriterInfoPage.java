/*
 * Final page of the log-writer wizard. It reads the database's current writer mode, tells the user
 * whether the writer is on or off, and on finish hands the opposite mode to the wizard through
 * setNewWriterMode. It has no next page. It marks itself complete when built and whenever it is
 * shown, and passes the dialog a Start label together with the cancel label.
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

public class LogSettingsWriterInfoPage extends LogSettingsWizardPage {
		
	private FormTextExtension text;
	
	public LogSettingsWriterInfoPage(String pageName) {
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("LogSetting.Type.Writer.Title.text")); //$NON-NLS-1$
	}

	@Override
	protected void createPageContent(Composite parent) {
		
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);
		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		
		// Any mode other than ACTIVATED, null included, is described as deactivated.
		if (getDMDatabase().getLogArea().getLogAreaSettings().getWriterMode() == IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.ACTIVATED) {
			text.append(DBMUIMessages.getString("LogSetting.Type.Writer.Activated.text")); //$NON-NLS-1$
		} else {
			text.append(DBMUIMessages.getString("LogSetting.Type.Writer.Deactivated.text")); //$NON-NLS-1$
		}
		
		text.finishText();
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Keeps the preferred width at 420 pixels instead of the full line length of the message.
		gd.widthHint = 420;
		text.setLayoutData(gd);

		setPage();
		
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Completion follows visibility, so the page counts as incomplete while hidden.
		setPageComplete(visible);
		super.setVisible(visible);
	}
	
	@Override
	public boolean handelFinishPressed() {
		// Toggles the mode. The new mode is always the opposite of the one read at finish time,
		// which is read again here rather than reused from what was displayed.
		if (getDMDatabase().getLogArea().getLogAreaSettings().getWriterMode() == IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.ACTIVATED) {
			getLogSettingsWizard().setNewWriterMode(IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.DEACTIVATED);
		} else {
			getLogSettingsWizard().setNewWriterMode(IDM_LogAreaSettings.DM_LOGAREA_WRITER_MODE.ACTIVATED);
		}		
		return true;
	}
	
	@Override
	public IWizardPage getNextPage() {
		// A null next page ends the sequence, so the wizard cannot move past this page.
		return null;
	}
	
	private void setPage() {
		setPageComplete(true);
		((LogSettingsWizard)getWizard()).getDialog().setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL);	 //$NON-NLS-1$
	}	

}
