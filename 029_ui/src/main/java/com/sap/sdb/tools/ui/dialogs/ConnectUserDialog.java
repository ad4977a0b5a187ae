/*
 * Modal dialog that asks for a user name and a password, and keeps OK disabled until both fields
 * hold non-blank text. A name passed to the constructor is filled in, and focus then moves to the
 * password field. On OK both texts are copied into fields, which getUserName and getPassword
 * return after the dialog closes. If setUpperInput(true) is called before the dialog area is
 * built, verify listeners upper-case typed text unless it starts a double-quoted identifier.
 */
package com.sap.sdb.tools.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for connecting user
 * 
 */
public class ConnectUserDialog extends TitleAreaDialog implements Listener {

	private Text txtUsername, txtPassword;

	private String userName;

	private String pwd;

	/**
	 * This flag is read only in createDialogArea, so changing it after the dialog is created does
	 * not affect the fields.
	 */
	private boolean m_upperInput;

	public ConnectUserDialog(Shell parentShell) {
		// An empty name means create() fills in nothing and leaves focus on the user name field.
		this(parentShell, "");
	}

	public ConnectUserDialog(Shell parentShell, String userName) {
		super(parentShell);
		this.userName = userName;
		m_upperInput = false;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return pwd;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Connect User");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		setTitle("User");
		setMessage("Enter user name and password.");
		return control;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#create()
	 */
	public void create() {
		// Setting the prefilled text fires the modify listener, which can now reach the OK button
		// because super.create() has built the button bar.
		super.create();
		if (userName.length() > 0) {
			txtUsername.setText(userName);
			txtPassword.setFocus();
		}
		// Called explicitly so that OK starts disabled when no name was filled in, since no modify
		// event fires in that case.
		validateControls();
	}

	/* (non-Javadoc)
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
		Label label = new Label(composite, SWT.NONE);
		label.setText("User name:");
		txtUsername = new Text(composite, SWT.BORDER);
		txtUsername.setLayoutData(new GridData(300, SWT.DEFAULT));
		txtUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateControls();
			}
		});
		if (m_upperInput) {
			// A verify listener can replace the inserted text before it reaches the field, which
			// is how upper-casing is applied.
			txtUsername.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(txtUsername, e.text);
				}
			});
		}
		label = new Label(composite, SWT.NONE);
		label.setText("Password:");
		txtPassword = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(300, SWT.DEFAULT));
		txtPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateControls();
			}
		});
		if (m_upperInput) {
			txtPassword.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(txtPassword, e.text);
				}
			});
		}
		txtUsername.setFocus();
		Control superControl = super.createDialogArea(parent);
		return superControl;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// The texts are copied before super.okPressed() closes the dialog, because the widgets are
		// disposed afterwards and can no longer be read.
		userName = txtUsername.getText();
		pwd = txtPassword.getText();
		super.okPressed();
	}

	public void handleEvent(Event event) {
		validateControls();
	}

	private void validateControls() {
		// Returns early for calls that arrive before both text fields exist.
		if (txtUsername == null || txtPassword == null) {
			return;
		}
		// Both fields use the same non-blank test, so a password of only spaces keeps OK disabled.
		if (checkUserName(txtUsername.getText()) && checkUserName(txtPassword.getText())) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}

	/**
	 * Upper-cases the inserted text when the field already holds text whose first character is not
	 * a double quote, or when the field is empty and the inserted text does not start with one.
	 * For example, typing abc into an empty field gives ABC, while "abc pasted into an empty
	 * field, or x typed after an opening quote, stays unchanged. Null or empty input is returned
	 * as is.
	 */
	private String checkForUpper(Text txtField, String ident) {
		if (ident != null && ident.length() > 0) {
			// set the entire identifier to upper case if it is not a delimited identifier
			if ((txtField.getText() != null && txtField.getText().length() > 0
					&& txtField.getText().charAt(0) != '"')
					|| ((txtField.getText() == null || txtField.getText().length() < 1)
							&& ident.charAt(0) != '"')) {
				return ident.toUpperCase();
			}
		}
		return ident;
	}

	/**
	 * Returns true only for non-null text that contains at least one non-whitespace character.
	 */
	private boolean checkUserName(String name) {
		if (name != null && name.length() > 0 && name.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setUpperInput(boolean upperInput) {
		m_upperInput = upperInput;
	}

}
