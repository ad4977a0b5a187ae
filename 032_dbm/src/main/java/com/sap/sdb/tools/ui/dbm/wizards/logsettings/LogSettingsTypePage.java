/*
 * Builds the first page of the wizard when no type was preset. It shows three radio choices (log
 * mode, overwrite mode, log writer), each with a wrapped description that says whether the option
 * exists on the connected server version, and it disables the options that don't.
 * handelNextPressed stores the selected button's TYPE in the wizard. getNextPage then reads that
 * type, plus the database state, and picks the next page by name. A state page comes first when
 * the database is not in the state the change needs.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.wizards.logsettings.LogSettingsWizard.TYPE;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class LogSettingsTypePage extends LogSettingsWizardPage
{
	/**
	 * Index 0 is MODE, 1 is OVERWRITE and 2 is WRITER. Each button carries its TYPE as widget
	 * data.
	 */
	private Button[] buttonType;

	public LogSettingsTypePage(final String pageName)
	{
		super(pageName);
		setTitle(DBMUIMessages.getString("LogSetting.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("LogSetting.Type.Title.text")); //$NON-NLS-1$
	}

	@Override
	protected void createPageContent(final Composite parent)
	{
		final GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ".");

		buttonType = new Button[3];
		final Label[] labelDesciption = new Label[3];
		buttonType[0] = new Button(parent, SWT.RADIO);
		buttonType[0].setText(DBMUIMessages.getString("LogSetting.Type.Mode.button")); //$NON-NLS-1$
		// Keeping the TYPE on the widget lets handelNextPressed read the choice without an
		// index-to-type table.
		buttonType[0].setData(TYPE.MODE);
		GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		buttonType[0].setLayoutData(gd);
		labelDesciption[0] = new Label(parent, SWT.WRAP);
		// Mode and overwrite are disabled from DM_VERSION_74 up to, but not including,
		// DM_VERSION_7403. They are enabled below and above that range.
		if ((getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_74) && (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7403)) {
			labelDesciption[0].setText(DBMUIMessages.getString("LogSetting.Type.Mode.Unavailable.text")); //$NON-NLS-1$
			buttonType[0].setEnabled(false);
		} else {
			labelDesciption[0].setText(DBMUIMessages.getString("LogSetting.Type.Mode.Available.text")); //$NON-NLS-1$
			buttonType[0].setEnabled(true);
		}
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		// 404 plus the 16 indent gives 420, the same width the overwrite info page uses.
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		labelDesciption[0].setLayoutData(gd);

		buttonType[1] = new Button(parent, SWT.RADIO);
		buttonType[1].setText(DBMUIMessages.getString("LogSetting.Type.Overwrite.button")); //$NON-NLS-1$
		buttonType[1].setData(TYPE.OVERWRITE);
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		// The 12-pixel gap separates each option group from the description above it.
		gd.verticalIndent = 12;
		buttonType[1].setLayoutData(gd);
		labelDesciption[1] = new Label(parent, SWT.WRAP);
		if ((getDMDatabase().getVersion().getNumber() >= IDM_Version.DM_VERSION_74) && (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7403)) {
			labelDesciption[1].setText(DBMUIMessages.getString("LogSetting.Type.Overwrite.Unavailable.text")); //$NON-NLS-1$
			buttonType[1].setEnabled(false);
		} else {
			labelDesciption[1].setText(DBMUIMessages.getString("LogSetting.Type.Overwrite.Available.text")); //$NON-NLS-1$
			buttonType[1].setEnabled(true);
		}
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		labelDesciption[1].setLayoutData(gd);

		buttonType[2] = new Button(parent, SWT.RADIO);
		buttonType[2].setText(DBMUIMessages.getString("LogSetting.Type.Writer.button")); //$NON-NLS-1$
		buttonType[2].setData(TYPE.WRITER);
		gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		gd.verticalIndent = 12;
		buttonType[2].setLayoutData(gd);
		labelDesciption[2] = new Label(parent, SWT.WRAP);
		// The log writer option exists only from DM_VERSION_7402 upward.
		if (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7402) {
			labelDesciption[2].setText(DBMUIMessages.getString("LogSetting.Type.Writer.Unavailable.text")); //$NON-NLS-1$
			buttonType[2].setEnabled(false);
		} else {
			labelDesciption[2].setText(DBMUIMessages.getString("LogSetting.Type.Writer.Available.text")); //$NON-NLS-1$
			buttonType[2].setEnabled(true);
		}
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 404;
		gd.horizontalIndent = 16;
		labelDesciption[2].setLayoutData(gd);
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
	public boolean handelBackPressed()
	{
		// Going back is always allowed.
		return true;
	}

	@Override
	public boolean handelNextPressed()
	{
		// The first selected button wins. If nothing is selected, as when no choice was made or
		// all are disabled, the method returns false.
		for (int i = 0; i < buttonType.length; i++)
			if (buttonType[i].getSelection())
			{
				getLogSettingsWizard().setType((TYPE) buttonType[i].getData());
				return true;
			}
		return false;
	}

	@Override
	public boolean canFlipToNextPage()
	{
		// Next is always enabled, even before a choice. A missing selection is caught by
		// handelNextPressed returning false.
		return true;
	}

	@Override
	public IWizardPage getNextPage()
	{
		final LogSettingsWizard wizard = getLogSettingsWizard();
		// This depends on setType having run. The wizard's initial UNKNOWN falls to default and
		// yields null.
		switch (wizard.getType())
		{
		case MODE:
			return wizard.getPage(LogSettingsWizard.PAGE_MODE_INFO);
		case OVERWRITE:
			// The same version and state test as LogSettingsWizard.addOverwritePages, so the page
			// named here was actually registered. Below DM_VERSION_7404 the test checks isOnline,
			// otherwise isRunning.
			if (getDMDatabase().getVersion().getNumber() < IDM_Version.DM_VERSION_7404) {
				if ( !getDMDatabase().getState().isOnline())
					return wizard.getPage(LogSettingsWizard.PAGE_OVERWRITE_DBSTATE);
			} else {
				if (!getDMDatabase().getState().isRunning())
					return wizard.getPage(LogSettingsWizard.PAGE_OVERWRITE_DBSTATE);
			}
			return wizard.getPage(LogSettingsWizard.PAGE_OVERWRITE_INFO);
		case WRITER:
			// The writer change needs the admin state, and addWriterPages adds the state page
			// under the same test.
			if ( !getDMDatabase().getState().isAdmin())
				return wizard.getPage(LogSettingsWizard.PAGE_WRITER_DBSTATE);
			return wizard.getPage(LogSettingsWizard.PAGE_WRITER_INFO);
		default:
			return null;
		}
	}
}
