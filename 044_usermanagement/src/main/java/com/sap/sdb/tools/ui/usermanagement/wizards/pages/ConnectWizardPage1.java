/*
 * Builds a minimal login page with a user name field pre-filled from the constructor and a masked
 * password field, placed with fixed pixel bounds on a composite without a layout manager. The
 * getters read the widgets, so they work only after createControl.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ConnectWizardPage1 extends WizardPage {

	private Text m_TextUsername;
	private Text m_TextPassword;
	private String m_Username;

	/**
	 * Constructor for ConnectWizardPage1; the user name field starts with the given name.
	 */
	public ConnectWizardPage1(String username) {
		super("Connect as ...", "Connect as ...", null);
		Log.getLogger().trace();
		setDescription("");
		m_Username = username;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		Composite composite = new Composite(parent, SWT.NONE);

		Label lblUsername = new Label(composite, SWT.NONE);
		lblUsername.setText("User name:");
		lblUsername.setBounds(10, 20, 62, 15);

		Label lblPassword = new Label(composite, SWT.NONE);
		lblPassword.setText("Password:");
		lblPassword.setBounds(10, 44, 58, 15);

		m_TextUsername = new Text(composite, SWT.BORDER);
		m_TextUsername.setBounds(80, 15, 325, 20);
		// A null name leaves the field empty instead of passing null to setText.
		if (m_Username != null)
			m_TextUsername.setText(m_Username);

		// SWT.PASSWORD hides the typed characters.
		m_TextPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		m_TextPassword.setBounds(80, 40, 325, 20);

		setControl(composite);
	}

	public String getUserName() {
		Log.getLogger().trace();
		return m_TextUsername.getText();
	}

	public String getPassword() {
		Log.getLogger().trace();
		return m_TextPassword.getText();
	}
}
