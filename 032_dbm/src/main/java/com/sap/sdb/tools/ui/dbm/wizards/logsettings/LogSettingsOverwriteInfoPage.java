/*
 * Shows the last page of the overwrite branch: a text that says whether log overwrite is on now,
 * and on finish records the opposite mode in the wizard. createPageContent builds the text from
 * the current overwrite mode and the server version, then calls setPage, which marks the page
 * complete and relabels the dialog buttons. handelFinishPressed flips the mode through
 * setNewOverwriteMode, and getNextPage returns null, so no page follows this one.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.FormTextExtension;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LogSettingsOverwriteInfoPage extends LogSettingsWizardPage
{
	private FormTextExtension text;

	public LogSettingsOverwriteInfoPage(final String pageName)
	{
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("LogSetting.Type.Overwrite.Title.text")); //$NON-NLS-1$
	}

	@Override
	protected void createPageContent(final Composite parent)
	{
		final GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		text = toolkit.createFormTextExtension(parent, SWT.NONE);
		text.setBackground(parent.getBackground());
		text.beginText();
		// The wording follows the mode read when the page is built, not the mode stored in the
		// wizard.
		if (getDMDatabase().getLogArea().getLogAreaSettings().getOverwriteMode() == DM_LOGAREA_OVERWRITE_MODE.OVERWRITE)
		{
			text.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.Activated.text")); //$NON-NLS-1$
			// Servers below DM_VERSION_7402 get their own second sentence, because finishOverwrite
			// skips the switch back to NORMAL on those versions.
			if (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7402)
				text.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.Activated.text1")); //$NON-NLS-1$
			else
				text.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.Activated.text2")); //$NON-NLS-1$
		}
		else
			text.append(DBMUIMessages.getString("LogSetting.Type.Overwrite.Deactivated.text")); //$NON-NLS-1$
		text.finishText();

		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// With FILL and grab set, the text still grows with the dialog. The 420 hint gives the
		// wrapped text a preferred width.
		gd.widthHint = 420;
		text.setLayoutData(gd);

		// This runs after the content exists, because it reaches into the wizard's dialog.
		setPage();
	}

	@Override
	public void setVisible(final boolean visible)
	{
		// Beim Aufruf muss es immer true sein, sonst ist das Weiter Button
		// disabled
		setPageComplete(visible);
		super.setVisible(visible);
	}

	@Override
	public boolean handelFinishPressed()
	{
		// Toggle: OVERWRITE becomes NORMAL, and any other mode becomes OVERWRITE. performFinish
		// later schedules the job that applies it.
		if (getDMDatabase().getLogArea().getLogAreaSettings().getOverwriteMode() == DM_LOGAREA_OVERWRITE_MODE.OVERWRITE)
			getLogSettingsWizard().setNewOverwriteMode(DM_LOGAREA_OVERWRITE_MODE.NORMAL);
		else
			getLogSettingsWizard().setNewOverwriteMode(DM_LOGAREA_OVERWRITE_MODE.OVERWRITE);
		return true;
	}

	@Override
	public IWizardPage getNextPage()
	{
		// Null makes this the end of the path.
		return null;
	}

	private void setPage()
	{
		setPageComplete(true);

		// The casts hold only inside a LogSettingsWizard shown in a LogSettingsWizardDialog.
		final LogSettingsWizardDialog dialog = ((LogSettingsWizard) getWizard()).getDialog();
		// The buttons get the literal label "Start" and the standard Cancel label.
		dialog.setButtons(true, true, "Start", IDialogConstants.CANCEL_LABEL); //$NON-NLS-1$
	}

}
