package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.widgets.TextInput;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Create database easy mode job wizard page. Page shows possibility to change some
 * initial database settings. 
 */

public class CreateDatabaseEasySettingsPage extends CreateDatabasePage {

	/**
	 * Per-control marker kept in the widget's data map. It records whether the user has edited the
	 * field, so empty-field errors show only after an edit.
	 */
	private static final String KEY_VALIDATE = "VALIDATE"; //$NON-NLS-1$
	private static final String VAL_OFF = "0"; //$NON-NLS-1$
	private static final String VAL_ON = "1"; //$NON-NLS-1$

	// widgets
	private Button checkLoadTutorial;
	private Button checkLogOverwriteMode;
	private Button checkAutomaticLogBackup;
	private Label labelDataBackup;
	private TextInput textDataBackup;
	private Label labelLogBackup;
	private TextInput textLogBackup;

	/**
	 * Set while initPage fills widgets from code. setText fires modify events, and this flag keeps
	 * them from marking fields as edited or re-evaluating the page.
	 */
	private boolean noEvents;			// flag tha there is no events
	
	/**
	 * Constructor
	 * @param pageName
	 */
	public CreateDatabaseEasySettingsPage (final String pageName) {
		super(pageName);
		
		setTitle(DBMUIMessages.getString("CreateDatabase.Easy.Settings.Title.text")); //$NON-NLS-1$
		setDescription(DBMUIMessages.getString("CreateDatabase.Easy.Settings.Description.text")); //$NON-NLS-1$
	}

	/**
	 * Create UI 
	 */
	@Override
	protected void createPageContent(final Composite parent) {
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		
		// check box load tutorial
		checkLoadTutorial = new Button(parent, SWT.CHECK);
		checkLoadTutorial.setText("Load &tutorial data"); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalSpan = 2;
		checkLoadTutorial.setLayoutData(gd);
		
		// check to enable log overwrite mode
		checkLogOverwriteMode = new Button(parent, SWT.CHECK);
		checkLogOverwriteMode.setText("Activate &overwrite mode for the log area"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalSpan = 2;
		checkLogOverwriteMode.setLayoutData(gd);

		// check to enable initial automatic log backup
		checkAutomaticLogBackup = new Button(parent, SWT.CHECK);
		checkAutomaticLogBackup.setText("Automatic log &backup"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalSpan = 2;
		checkAutomaticLogBackup.setLayoutData(gd);

		// label data volume backup device
		labelDataBackup = new Label(parent, SWT.NONE);
		labelDataBackup.setText("Initial complete &data backup:"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelDataBackup.setLayoutData(gd);

		// text data volume backup device
		textDataBackup = new TextInput(parent, SWT.BORDER, ""); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		textDataBackup.setLayoutData(gd);
		addTextListener(textDataBackup);
		
		// label log backup device
		labelLogBackup = new Label(parent, SWT.NONE);
		labelLogBackup.setText("&Log backup:"); //$NON-NLS-1$
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelLogBackup.setLayoutData(gd);
		
		// text log backup device
		textLogBackup = new TextInput(parent, SWT.BORDER, ""); //$NON-NLS-1$
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		textLogBackup.setLayoutData(gd);
		addTextListener(textLogBackup);
		
		// add listener
		
		checkLogOverwriteMode.addSelectionListener(new SelectionAdapter() {
			// Overwrite mode and automatic log backup exclude each other. Checking overwrite
			// clears and disables the backup checkbox. Unchecking it re-enables the checkbox and
			// makes the device fields editable.
			public void widgetSelected(final SelectionEvent e) {
				if (checkLogOverwriteMode.getSelection()) {
					checkAutomaticLogBackup.setSelection(false);
					checkAutomaticLogBackup.setEnabled(false);
					setEnableAutomaticLogBackup(false);
				} else {
					checkAutomaticLogBackup.setEnabled(true);
					setEnableAutomaticLogBackup(true);
				}
			}
		});
		
		checkAutomaticLogBackup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// Mirror rule: while automatic backup is checked, the overwrite checkbox stays
				// cleared and disabled. Unchecking backup re-enables overwrite but leaves it
				// cleared.
				if (checkAutomaticLogBackup.getSelection()) {
					checkLogOverwriteMode.setSelection(false);
					checkLogOverwriteMode.setEnabled(false);
					setEnableAutomaticLogBackup(true);
				} else {
					checkLogOverwriteMode.setSelection(false);
					checkLogOverwriteMode.setEnabled(true);
					setEnableAutomaticLogBackup(false);
				}
				setPage();
			}
		});
		
		// The page stays incomplete until setVisible runs setPage for the first time.
		setPageComplete(false);
	}
	
	/**
	 * When page became visible
	 */
	@Override
	public void setVisible(final boolean visible) {
		if (visible) {
			// Load from the properties only once, so returning with Back keeps the user's edits.
			if (!pageInitialized) {
				initPage();
			}
			// The focus call runs later in the event loop, after super.setVisible below has shown
			// the page.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					checkLoadTutorial.setFocus();
				}
			});
			// Re-evaluate completeness every time the page is shown.
			setPage();
		}
		super.setVisible(visible);
	}
	
	/**
	 * Say to wizard that it can activate "Back" button
	 */
	@Override
	public boolean handelBackPressed() {
		return true;
	}

	/**
	 * Handle selection of next (finish) button
	 */
	@Override
	public boolean handelNextPressed() {
		prepareForNextPage();
		return true;
	}
	
	/**
	 * Add standard modify listener to control: backup device text
	 * @param text
	 */
	private void addTextListener(final TextInput text) {
		text.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				handleModifyControl(text);
			}
		});
	}

	/**
	 * Performs page initialization
	 */
	private void initPage() {
		noEvents = true;
		
		checkLoadTutorial.setSelection(getDMCreateDatabaseProperties().isLoadTutorial());
		
		checkLogOverwriteMode.setSelection(getDMCreateDatabaseProperties().getLogOverwriteMode() ==
			IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE);
		
		checkAutomaticLogBackup.setSelection(getDMCreateDatabaseProperties().isAutoLogBackup());

		textDataBackup.setText(getDMCreateDatabaseProperties().getDataBackupDevice());
		textLogBackup.setText(getDMCreateDatabaseProperties().getLogBackupDevice());

		// The device fields are editable only when automatic backup was loaded as on.
		setEnableAutomaticLogBackup(checkAutomaticLogBackup.getSelection());
		
		// Clear the flag only after all setText calls, so their modify events are ignored.
		noEvents = false;
		pageInitialized = true;
	}

	/**
	 * Set page state (error, complete)
	 */
	private void setPage() {
		// Skipped while initPage is still loading values.
		if (noEvents) {
			return;
		}
		
		final String dataBackup = textDataBackup.getText().trim();
		final String logBackup = textLogBackup.getText().trim();
		// Empty devices count as errors only when automatic backup is on and the field has been
		// edited. An untouched empty field makes the page incomplete without showing a message.
		if (checkAutomaticLogBackup.getSelection()) {
			if (isValidate(textDataBackup) && dataBackup.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.Params.NoCacheSize.error")); //$NON-NLS-1$
				setPageComplete(false);
				return;
			}
			if (isValidate(textLogBackup) && logBackup.length() == 0) {
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Easy.Params.NoCacheSize.error")); //$NON-NLS-1$
				setPageComplete(false);
				return;
			}
		}

		setErrorMessage(null);
		boolean pageComplete = false;
		
		// With backup off, the device texts are ignored. With backup on, both trimmed texts must
		// be non-empty, so a field holding only "  " keeps the page incomplete.
		if (checkAutomaticLogBackup.getSelection()) {
			if (dataBackup.length() > 0 && logBackup.length() > 0) {
				pageComplete = true;
			}
		} else {
			pageComplete = true;
		}
		
		setPageComplete(pageComplete);
	}
	
	/**
	 * Check if control is validate (for visual feedback on UI)
	 * @param control
	 * @return
	 */
	private boolean isValidate(final Control control) {
		final String validate = (String) control.getData(KEY_VALIDATE);
		// A control that was never edited has no marker and counts as not validated.
		if (validate != null) {
			return validate.equalsIgnoreCase(VAL_ON);
		}
		return false;
	}

	/**
	 * Set control's validation state (for visual feedback on UI)
	 * @param control
	 * @param validate
	 */
	private void setValidate(final Control control, final boolean validate) {
		if (validate) {
			control.setData(KEY_VALIDATE, VAL_ON);
		} else {
			control.setData(KEY_VALIDATE, VAL_OFF);
		}
	}

	/**
	 * Common event handler for all controls on page
	 * @param control
	 */
	private void handleModifyControl(final Control control) {
		if (noEvents) {
			return;
		}
		// Any edit marks the field, so later checks may show errors for it.
		setValidate(control, true);
		setPage();
	}

	/**
	 * Performs action to enable or disable automatic log backup
	 * @param enable
	 */
	private void setEnableAutomaticLogBackup(final boolean enable) {
		// Labels are disabled, while the text inputs are switched with setEditable instead of
		// setEnabled.
		labelDataBackup.setEnabled(enable);
		textDataBackup.setEditable(enable);
		labelLogBackup.setEnabled(enable);
		textLogBackup.setEditable(enable);
	}
	
	/**
	 * Store data from page to the settings before switching to next page
	 */
	private void prepareForNextPage() {
		getDMCreateDatabaseProperties().setLoadTutorial(checkLoadTutorial.getSelection());

		// When overwrite mode is on, the auto-backup flag and device properties are not written
		// and keep their earlier values.
		if (checkLogOverwriteMode.getSelection()) {
			getDMCreateDatabaseProperties().setLogOverwriteMode(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.OVERWRITE);
		} else {
			getDMCreateDatabaseProperties().setLogOverwriteMode(IDM_LogAreaSettings.DM_LOGAREA_OVERWRITE_MODE.NORMAL);

			if (checkAutomaticLogBackup.getSelection()) {
				getDMCreateDatabaseProperties().setAutoLogBackup(true);
				
				// Devices are stored trimmed, and only when automatic backup is on.
				final String dataBackup = textDataBackup.getText().trim();
				final String logBackup = textLogBackup.getText().trim();
				
				getDMCreateDatabaseProperties().setDataBackupDevice(dataBackup);
				getDMCreateDatabaseProperties().setLogBackupDevice(logBackup);
			} else {
				getDMCreateDatabaseProperties().setAutoLogBackup(false);
			}
		}
	}

}
