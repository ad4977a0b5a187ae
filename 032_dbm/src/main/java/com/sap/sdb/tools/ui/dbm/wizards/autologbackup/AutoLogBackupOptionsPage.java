/*
 * Page where the user picks an action on the database's automatic log backup through an
 * AutoLogBackupOptions widget, below a StateComposite showing whether it is active now. setPage is
 * the single refresh point: it runs on show, on each Modify event from the options widget and on
 * selection changes, and it updates the state display, the Finish button label, the error message
 * and completion. The wizard's performFinish reads the chosen action and medium back through
 * getOptions.
 */
package com.sap.sdb.tools.ui.dbm.wizards.autologbackup;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.AutoLogBackupOptions;
import com.sap.sdb.tools.ui.dbm.widgets.StateComposite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class AutoLogBackupOptionsPage extends AutoLogBackupWizardPage {
	private StateComposite stateComposite;
	private AutoLogBackupOptions options;

	public AutoLogBackupOptionsPage(String pageName) {
		super(pageName, SWT.H_SCROLL | SWT.V_SCROLL);
		setTitle(DBMUIMessages.getString("AutoLogBackup.Options.Title.text"));
		setDescription(DBMUIMessages
				.getString("AutoLogBackup.Options.Description.text"));
	}

	public AutoLogBackupOptions getOptions() {
		return options;
	}

	public void dispose() {
		options.dispose();
		super.dispose();
	}

	protected void createPageContent(Composite parent) {
		GridLayout layout = new GridLayout();
		parent.setLayout(layout);

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, ".");

		// Created before options, which setPage relies on, as it updates both.
		stateComposite = new StateComposite(parent, SWT.SEPARATOR);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.widthHint = 420;
		stateComposite.setLayoutData(gd);

		options = new AutoLogBackupOptions(parent, SWT.NULL,
				getDMDatabase().getLogArea().getLogAreaAutolog());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		options.setLayoutData(gd);
		options.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				AutoLogBackupOptionsPage.this.setPage();
			}
		});

		// Starts incomplete; setPage decides completion once the page is shown.
		setPageComplete(false);
	}

	public void setVisible(boolean visible) {
		if (visible)
			setPage();
		else
			setPageComplete(false);
		super.setVisible(visible);
	}

	public IWizardPage getNextPage() {
		return null;
	}

	protected void handleSelectionChanged() {
		setPage();
	}

	/**
	 * Shows the autolog value as the database model currently holds it, not the choice in the
	 * options widget.
	 */
	private void setPage() {
		boolean state = getDMDatabase().getLogArea().getLogAreaAutolog()
				.getValue().getValue();
		String text;
		if (state)
			text = DBMUIMessages
					.getString("AutoLogBackup.Activated.label");
		else
			text = DBMUIMessages
					.getString("AutoLogBackup.Deactivated.label");
		stateComposite.setState(state);
		stateComposite.setText(text);

		// The Finish label follows the chosen action, checked in the order deactivate, activate,
		// restart; with none chosen it falls back to the standard Finish label.
		if (options.isDeactivate())
			getAutoLogBackupWizard().getDialog().setButtonText(
					IDialogConstants.FINISH_ID,
					DBMUIMessages
							.getString("AutoLogBackup.Deactivate.Wizard.button"));
		else if (options.isActivate())
			getAutoLogBackupWizard().getDialog().setButtonText(
					IDialogConstants.FINISH_ID,
					DBMUIMessages
							.getString("AutoLogBackup.Activate.Wizard.button"));
		else if (options.isRestart())
			getAutoLogBackupWizard().getDialog().setButtonText(
					IDialogConstants.FINISH_ID,
					DBMUIMessages.getString("AutoLogBackup.Restart.Wizard.button"));
		else
			getAutoLogBackupWizard().getDialog().setButtonText(
					IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);

		// Invalid input shows its message and keeps the page incomplete; valid input clears the
		// error and leaves completion to the options widget, so valid but unfinished input also
		// stays incomplete.
		IStatus status = options.validateInput();
		if (!status.isOK()) {
			setErrorMessage(status.getMessage());
			setPageComplete(false);
			return;
		}

		setErrorMessage(null);
		setPageComplete(options.isCompleted());
	}
}
