/*
 * Dialog that hosts the log settings wizard. It registers under its own dialog ID and attaches a
 * help context to its shell before the base class configures the shell.
 */
package com.sap.sdb.tools.ui.dbm.wizards.logsettings;

import com.sap.sdb.tools.ui.dbm.wizards.BaseDatabaseWizardDialog;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LogSettingsWizardDialog extends BaseDatabaseWizardDialog
{
	/**
	 * Handed to the base dialog constructor as this dialog's identifier.
	 */
	public static final String DIALOG_ID = "com.sap.sdb.tools.ui.dbmdialogs.logsettingswizarddialog"; //$NON-NLS-1$

	public LogSettingsWizardDialog(final Shell parentShell, final IWizard newWizard)
	{
		super(parentShell, newWizard, DIALOG_ID);
	}

	@Override
	protected void configureShell(final Shell newShell)
	{
		// The help context is set before super.configureShell runs.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ".");
		super.configureShell(newShell);
	}
}
