/*
 * Shows a modal dialog that asks for a user name and password and keeps both values for the caller
 * once OK is pressed. Each edit in either text field calls validateControls, which enables OK only
 * while both fields contain some non-whitespace text. create() fills in the user name given to the
 * constructor and moves focus to the password field. okPressed copies the field text into the
 * fields that getUserName and getPassword read. Before OK is pressed, getPassword returns null and
 * getUserName returns the constructor value.
 */
package com.sap.sdb.tools.ui.repository;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RepositoryBasicAuthDialog extends TitleAreaDialog implements
		Listener {

	private Text txtUsername;
	private Text txtPassword;

	private String userName;
	private String pwd; 
	
	public RepositoryBasicAuthDialog(Shell parentShell) {
		// An empty user name leaves the field blank, and focus stays on it.
		this(parentShell, "");
	}

	/**
	 * Constructor for RepositoryBasicAuthDialog
	 * 
	 * @param parentShell
	 */
	public RepositoryBasicAuthDialog(Shell parentShell,
			String userName) {
		super(parentShell);
		// Must not be null, because create() calls length() on it.
		this.userName =  userName;
	}

	public String getUserName() {
		return userName;
	}
	
	public String getPassword() {
		return pwd;
	}

	/**
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);
		newShell.setText("Basic Authentication");
	}

	/**
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle("User");
		setMessage("Enter user name and password.");
		return contents;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	public void create() {
		super.create();
		
		// This runs after super.create() has built the dialog area and the button bar, so the text
		// fields and the OK button exist here.
		if (userName.length() > 0) {
			txtUsername.setText(userName);
			txtPassword.setFocus();
		}

		// Sets the starting state of OK; for example, a prefilled "admin" with an empty password
		// leaves OK disabled.
		validateControls();

	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 10;
		gridLayout.marginTop = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.numColumns = 2;

		composite.setLayout(gridLayout);

		Label userNameLabel = new Label(composite, SWT.NONE);
		userNameLabel.setText("User name:");
		txtUsername = new Text(composite, SWT.BORDER);
		txtUsername.setLayoutData(new GridData(300, SWT.DEFAULT));

		txtUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateControls();
			}
		});

		Label passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText("Password:");
		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(300, SWT.DEFAULT));

		txtPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateControls();
			}
		});

		txtUsername.setFocus();

		Control result = super.createDialogArea(parent);

		return result;

	}

	protected void okPressed() {
		// Read here, before super.okPressed() closes the dialog and disposes the text widgets.
		this.userName = txtUsername.getText();
		this.pwd = txtPassword.getText();
		super.okPressed();
	}

	/**
	 * Gives any widget that uses this dialog as a Listener the same check as the modify listeners.
	 */
	public void handleEvent(Event event) {
		validateControls();
	}

	
	private void validateControls() {
		// The fields stay null until createDialogArea has run, so calls made before then do
		// nothing.
		if (txtUsername != null && txtPassword != null) {
			if (checkUserName(txtUsername.getText()) && checkUserPwd(txtPassword.getText())) {
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			} else {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		}
	}

	private boolean checkUserName(String name) {
		// Whitespace-only input is rejected: "   " trims to length 0, so the method returns false.
		if ((name == null) || (name.length() <= 0) || (name.trim().length() <= 0)) {
			return false;
		}
		return true;
	}

	private boolean checkUserPwd(String pwd) {
		if ((pwd == null) || (pwd.length() <= 0) || (pwd.trim().length() <= 0)) {
			return false;
		}
		return true;
	}
}
