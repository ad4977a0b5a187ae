/*
 * Backup page where the user picks whether the backup is for recovery or for migration. The choice
 * is kept in a local flag, which is loaded from the backup action when the page is shown, changed
 * by the two radio buttons, and written back to the action when Back or Next is pressed.
 */
package com.sap.sdb.tools.ui.dbm.wizards.backup;

import com.sap.sdb.tools.ui.dbm.DBMUIMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BackupWizardForPage extends BackupWizardPage {

	private Button	buttonForRecovery;
	private Button	buttonForMigration;

	/**
	 * Copy of the action's for-migration setting; it reaches the action only through putValues.
	 */
	private boolean	forMigration	= false;

	public BackupWizardForPage(String pageName) {

		super(pageName);
		setTitle(DBMUIMessages.getString("BackupDatabase.For.Title.text"));
		setDescription(DBMUIMessages.getString("BackupDatabase.For.Description.text"));
	}

	@Override
	protected void createPageContent(Composite parent) {

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		parent.setLayout(layout);

		buttonForRecovery = new Button(parent, SWT.RADIO);
		buttonForRecovery.setText(DBMUIMessages.getString("BackupDatabase.For.Recovery.button"));

		buttonForMigration = new Button(parent, SWT.RADIO);
		buttonForMigration.setText(DBMUIMessages.getString("BackupDatabase.For.Migration.button"));

		initListener();
	}

	public void setVisible(boolean visible) {

		if (visible) {
			// Reloading on each show picks up any change made to the action since the page was
			// last shown.
			forMigration = getDMBackupAction().getForMigration();

			if (forMigration)
				buttonForMigration.setSelection(true);
			else
				buttonForRecovery.setSelection(true);

			// Relabels Finish to a fixed, untranslated "Start" whenever this page is shown.
			getBackupWizard().getDialog().setButtonText(IDialogConstants.FINISH_ID, "Start");
		}

		super.setVisible(visible);
	}

	/**
	 * Saves the choice on Back too, so going back and forward keeps it.
	 */
	public boolean handelBackPressed() {

		putValues();
		return true;
	}

	public boolean handelNextPressed() {

		putValues();
		return true;
	}

	/**
	 * The listeners change only the local flag, so a choice made just before Finish reaches the
	 * action only through putValues.
	 */
	private void initListener() {

		buttonForRecovery.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				forMigration = false;
			}
		});
		buttonForMigration.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				forMigration = true;
			}
		});
	}

	private void putValues() {

		getDMBackupAction().setForMigration(forMigration);
	}
}
