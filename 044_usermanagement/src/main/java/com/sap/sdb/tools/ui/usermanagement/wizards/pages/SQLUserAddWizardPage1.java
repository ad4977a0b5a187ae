/*
 * A wizard page that collects a new user's name, password and password confirmation, plus a user
 * class and a connection mode from two read-only drop-downs. Every change in the three text fields
 * runs updatePageComplete, which lets the wizard advance only when all three are filled and the
 * two passwords are equal. Inserted text in these fields first passes through checkForUpper, so it
 * is stored upper-case unless it forms a quoted identifier. The getters read the widgets directly,
 * so they work only after createControl has built them.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SQLUserAddWizardPage1 extends WizardPage {

	private Text m_TextUsername;
	private Text m_TextPassword;
	private Combo m_CobUserClass;
	private Combo m_CobConnectionMode;
	private Text m_TextRetypePassword;
	/**
	 * Only controls whether the user name field is enabled; the password fields are enabled in
	 * every case.
	 */
	private boolean m_Updateable;

	public SQLUserAddWizardPage1(boolean updateable) {
		super("New User ...", "Enter user name and password", null);
		Log.getLogger().trace();
		setDescription("");

		m_Updateable = updateable;
	}

	public void createControl(Composite parent) {
		Log.getLogger().trace();

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		gl_container.marginTop = 10;
		gl_container.marginBottom = 10;
		gl_container.verticalSpacing = 10;
		gl_container.numColumns = 2;
		container.setLayout(gl_container);

		// Username
		Label lblNewLabel = new Label(container, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData());
		lblNewLabel.setText("User name:");
		lblNewLabel.setBounds(10, 20, 62, 15);

		m_TextUsername = new Text(container, SWT.BORDER);
		GridData gd_m_TargetDatabaseLabel = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_m_TargetDatabaseLabel.widthHint = 174;
		m_TextUsername.setLayoutData(gd_m_TargetDatabaseLabel);
		// When m_Updateable is false, the user name field is disabled and cannot be typed into.
		m_TextUsername.setEnabled(m_Updateable);
		m_TextUsername.setBounds(80, 15, 325, 20);
		m_TextUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});
		m_TextUsername.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Assigning e.text replaces what is inserted, so typed or pasted characters reach
				// the field already converted by checkForUpper.
				e.text = checkForUpper(m_TextUsername, e.text);
			}
		});

		m_TextUsername.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				// Selecting everything on focus makes the next keystroke replace the whole value
				// from position 0, so checkForUpper then decides by the new text's first
				// character.
				m_TextUsername.selectAll();
			}
		});

		setControl(container);

		// Password
		Label lblPassword = new Label(container, SWT.NONE);
		lblPassword.setText("Password");

		m_TextPassword = new Text(container, SWT.BORDER);
		m_TextPassword.setEchoChar('*');
		m_TextPassword.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		m_TextPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});

		m_TextPassword.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Passwords follow the same case rule as the user name, so typing secret stores
				// SECRET unless the field starts with a quote.
				e.text = checkForUpper(m_TextPassword, e.text);
			}
		});

		m_TextPassword.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				m_TextPassword.selectAll();
			}
		});

		// RetypePassword
		Label lblRetypePassword = new Label(container, SWT.NONE);
		lblRetypePassword.setText("Confirm password");

		m_TextRetypePassword = new Text(container, SWT.BORDER);
		m_TextRetypePassword.setEchoChar('*');
		m_TextRetypePassword.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		m_TextRetypePassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updatePageComplete();
			}
		});
		m_TextRetypePassword.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// The confirmation field applies the same conversion, so the same keystrokes in
				// both password fields produce equal text and can match.
				e.text = checkForUpper(m_TextRetypePassword, e.text);
			}
		});

		m_TextRetypePassword.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				m_TextRetypePassword.selectAll();
			}
		});

		Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_label.widthHint = 411;
		label.setLayoutData(gd_label);
		label.setText("label");

		Label lblUserClass = new Label(container, SWT.NONE);
		lblUserClass.setText("User Class:");

		m_CobUserClass = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_CobUserClass.setItems(new String[] { "DBA", "Resource", "Standard" });
		// Index 2 is "Standard"; getUserClass returns the item's display string, so these labels
		// are the values callers receive.
		m_CobUserClass.select(2);
		m_CobUserClass.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label lblConnectionMode = new Label(container, SWT.NONE);
		lblConnectionMode.setText("Connection Mode:");

		m_CobConnectionMode = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		m_CobConnectionMode.setItems(new String[] { "Not Exclusive", "Exclusive", "Disabled" });
		// Index 0 makes "Not Exclusive" the default connection mode.
		m_CobConnectionMode.select(0);
		m_CobConnectionMode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// The page starts incomplete and only the modify listeners can complete it.
		setPageComplete(false);
	}

	private void updatePageComplete() {
		Log.getLogger().trace();
		setErrorMessage(null);
		// The error message and completeness are reset before each check, so an earlier message or
		// state does not survive an edit.
		setPageComplete(false);

		if ((m_TextUsername.getText().length() > 0) && (m_TextPassword.getText().length() > 0) && (m_TextRetypePassword.getText().length() > 0)) {
			if (!m_TextPassword.getText().equals(m_TextRetypePassword.getText())) {
				// The mismatch message appears only once the confirmation is at least as long as
				// the password, so nothing is shown while it is still being typed: password ABC
				// with confirmation AB shows no message, while ABD shows it.
				if (m_TextRetypePassword.getText().length() >= m_TextPassword.getText().length()) {
					setErrorMessage("Passwords do not match");
					Log.getLogger().debug("Passwords do not match");
				}
				// Leaves the page incomplete whenever the passwords differ, whether or not a
				// message was shown.
				return;
			}

			setPageComplete(true);
		}
	}

	public String getUsername() {
		Log.getLogger().trace();
		return m_TextUsername.getText();
	}

	public String getPassword() {
		Log.getLogger().trace();
		return m_TextPassword.getText();
	}

	public String getUserClass() {
		Log.getLogger().trace();
		// The combo is read-only and gets a selection in createControl, so the index is the
		// default or the user's choice.
		return this.m_CobUserClass.getItem(this.m_CobUserClass.getSelectionIndex());
	}

	public String getConnectionMode() {
		Log.getLogger().trace();
		return this.m_CobConnectionMode.getItem(this.m_CobConnectionMode.getSelectionIndex());
	}

	/**
	 * Upper-cases inserted text unless the field holds a quoted identifier. If the text is inserted
	 * after the field's first character, that character decides. If it is inserted at the start,
	 * replacing any selection there, the first character of the
	 * inserted text decides. For example, pasting abc into an empty field gives ABC, while typing
	 * c after "ab leaves c unchanged. Null or empty input is returned as is.
	 */
	private String checkForUpper(Text txtField, String ident) {
		if (ident != null && ident.length() > 0) {
			// Text inserted after the first character keeps the field's text non-empty.
			String decider = txtField.getSelection().x > 0 ? txtField.getText() : ident;
			if (decider.charAt(0) != '"') {
				// no quoted identifier
				ident = ident.toUpperCase();
			}
		}

		return ident;
	}
}
