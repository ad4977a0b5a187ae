/*
 * Shows one checkbox that edits the connect flag of the shared database state decorator
 * preferences, or shows a "no user connected" notice when the core user is not open. Each click
 * writes straight into the shared preferences object, so the preferences hold the new value before
 * OK is pressed. performOk saves it and takes the saved value as the new baseline, and
 * performCancel puts back the baseline that was read when the page was built. When the page was
 * built without a user, savedConnect stays null, so OK and Cancel then leave the connect flag
 * alone.
 */
package com.sap.sdb.tools.ui.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.dbm.DBMPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DatabaseStateDecoratorPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private Button buttonConnect;
	/**
	 * Connect value read when the checkbox was built and updated after each save. Null means the
	 * checkbox was never created.
	 */
	private Boolean savedConnect;
	
	
	@Override
	public void init(IWorkbench workbench) {
		
	}

	
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);		
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = null;
		
		//---------------------------------------------------------------------
		
		if (!CorePlugin.getCoreUser().isOpen()) {
			// Nothing can be edited without a user, so the Default and Apply buttons are removed.
			this.noDefaultAndApplyButton();
			
			// The notice is created on parent and returned in place of composite, so the dialog
			// font step further down is skipped on this path.
			UserNotConnectedComposite userNotConnected = new UserNotConnectedComposite(parent);
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
			userNotConnected.setLayoutData(gd);
			return userNotConnected;
		}
		else {			
			buttonConnect = new Button(composite, SWT.CHECK);
			buttonConnect.setText("Automatically connect to database instances.");
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
			buttonConnect.setLayoutData(gd);
			
			//---------------------------------------------------------------------
			
			savedConnect = DBMPlugin.getDatabaseStateDecoratorPreferences().getConnect();
			// setValues reads buttonConnect, so it must run after the checkbox is created.
			this.setValues();
			this.setPage();
			
			this.initListeners();
		}
		
		Dialog.applyDialogFont(parent);
		
		return composite;
	}
	

	@Override
	protected void performDefaults() {
		// Resets the shared preferences right away, then copies the default back into the
		// checkbox.
		DBMPlugin.getDatabaseStateDecoratorPreferences().setToDefault();
		
		this.setValues();
		this.setPage();
		
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// Saves the in-memory preferences. The baseline is refreshed afterwards, so a later Cancel
		// restores the saved value and not the older one.
		DBMPlugin.getDatabaseStateDecoratorPreferences().save();
		if (savedConnect != null) {
			savedConnect = DBMPlugin.getDatabaseStateDecoratorPreferences().getConnect();
		}
		return super.performOk();
	}

	@Override
	public boolean performCancel() {
		if (savedConnect != null) {
			// Undoes clicks made since the last save by writing the baseline back. This changes
			// only the in-memory value and does not save it.
			DBMPlugin.getDatabaseStateDecoratorPreferences().setConnect(savedConnect);
		}
		return super.performCancel();
	}



	
	
	
	private void initListeners() {
		buttonConnect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DatabaseStateDecoratorPreferencePage.this.handleButtonConnect();
			}
		});
	}
	
	
	protected void handleButtonConnect() {
		// Copies the checkbox state into the preferences on every click, before OK or Cancel is
		// pressed.
		DBMPlugin.getDatabaseStateDecoratorPreferences().setConnect(buttonConnect.getSelection());
		setPage();
	}
	

	
	private void setValues() {
		buttonConnect.setSelection(DBMPlugin.getDatabaseStateDecoratorPreferences().getConnect());
	}
	
	
	private void setPage() {
		
	}

}
