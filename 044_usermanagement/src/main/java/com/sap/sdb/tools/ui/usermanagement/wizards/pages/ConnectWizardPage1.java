package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page with a user name and a password field.
 */
public class ConnectWizardPage1 extends WizardPage {

	/**
	 * Constructor for ConnectWizardPage1.
	 */
	public ConnectWizardPage1() {
		super("Connect as ...", "Connect as ...", null);
		Log.getLogger().trace();
		setDescription("");
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		// No layout is set, so the fixed setBounds coordinates decide placement. Labels sit 5
		// pixels lower than their text fields (20 vs 15), and the rows are about 24 pixels apart.
		Composite composite = new Composite(parent, SWT.NONE);

		Label lblUsername = new Label(composite, SWT.NONE);
		lblUsername.setText("User name:");
		lblUsername.setBounds(10, 20, 62, 15);

		Label lblPassword = new Label(composite, SWT.NONE);
		lblPassword.setText("Password:");
		lblPassword.setBounds(10, 44, 58, 15);

		Text txtUsername = new Text(composite, SWT.BORDER);
		txtUsername.setBounds(80, 15, 325, 20);

		Text txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setBounds(80, 40, 325, 20);

		setControl(composite);
	}
}
