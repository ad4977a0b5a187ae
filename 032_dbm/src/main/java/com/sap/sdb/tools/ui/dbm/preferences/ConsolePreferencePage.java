/*
 * Shows a single check box that turns the console on or off. createContents builds the box only
 * when a core user is connected, creates a ConsolePreferences object and loads the box from it.
 * performOk writes the box state back and saves it, and performDefaults resets the object and
 * reloads the box.
 */
package com.sap.sdb.tools.ui.dbm.preferences;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.dbm.preferences.ConsolePreferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ConsolePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	private Button buttonCheck;
	/**
	 * Stays null when the page was built without a connected user, which is why performOk checks
	 * it.
	 */
	private com.sap.sdb.tools.dbm.preferences.ConsolePreferences preferences;

	public ConsolePreferencePage() {
	}

	public ConsolePreferencePage(String title) {
		super(title);
	}

	public ConsolePreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}
	
	public void init(IWorkbench workbench) {
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData gd = null;

		// Without an open core user only a notice is shown and the Default and Apply buttons are
		// removed, so performDefaults cannot run while the check box and the preferences are
		// unset.
		if (!CorePlugin.getCoreUser().isOpen()) {
			noDefaultAndApplyButton();
			UserNotConnectedComposite notConnected = new UserNotConnectedComposite(parent);
			gd = new GridData(SWT.FILL, SWT.NONE, true, false);
			gd.horizontalSpan = 2;
		    notConnected.setLayoutData(gd);
			return notConnected;
		}

		buttonCheck = new Button(composite, SWT.CHECK);
		buttonCheck.setText("Enable console.");
		gd = new GridData(SWT.FILL,  SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		buttonCheck.setLayoutData(gd);
		
		// Created after the check box exists, because setValues writes into the check box right
		// away.
		preferences = new ConsolePreferences();
		setValues();
		
		Dialog.applyDialogFont(parent);
		return composite;
	}
	
	protected void performDefaults() {
		preferences.setToDefault();
		setValues();
		super.performDefaults();
	}
	
	public boolean performOk() {
		// nothing to store when the page was shown without a connected user
		if (preferences == null)
			return super.performOk();
		// The check box state reaches the preferences object only here, and it is then saved.
		preferences.setEnabled(buttonCheck.getSelection());
		preferences.save();
		return super.performOk();
	}
	
	private void setValues() {
		buttonCheck.setSelection(preferences.getEnabled());
	}
}
