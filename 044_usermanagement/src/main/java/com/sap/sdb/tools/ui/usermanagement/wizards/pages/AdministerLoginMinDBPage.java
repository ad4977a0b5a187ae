/*
 * Builds a wizard page that collects an alias, a user name, a password with its confirmation and a
 * database folder, pre-filled from an optional connection key. Each text field's modify listener
 * clears the error, marks the page incomplete and then calls checkComplete. That method sets the
 * page complete again only when the alias, user name and password are non-empty and the password
 * equals its confirmation. Typing a user name copies it into the alias until the alias counts as
 * edited. User-name and password input is upper-cased unless the field starts with a double quote.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AdministerLoginMinDBPage extends WizardPage {

	/**
	 * Read by getDatabaseFolder only; checkComplete ignores it, so an empty folder still lets the
	 * page complete.
	 */
	private Text				m_DatabaseFolder;
	
	private Text				m_TextName;
	private Text				m_UserName;
	private Text				m_Password;
	private Text				m_PasswordConfirm;

	/**
	 * Values from the constructor, written into the fields near the end of createControl.
	 */
	private String				m_ConName = "";
	private String				m_ConUserName = "";
	private String				m_ConUserPassword = "";
	
	/**
	 * While false, every user-name change overwrites the alias through addTextName; a non-empty
	 * initial name and a differing alias on focus loss set it true.
	 */
	private boolean				m_AliasModified = false;

	private Composite			m_Composite = null;
	/**
	 * When set before createControl, the controls are built inside this composite instead of the
	 * parent the wizard passes in.
	 */
	private Composite			m_ParentComposite = null;

	public void useParentComposite(Composite parentComposite) {
		this.m_ParentComposite = parentComposite;
	}

	/**
	 * Without a key the alias comes from name and the rest stays empty; if any key getter throws
	 * UM_Exception, all values are reset to empty so the page starts blank rather than
	 * half-filled.
	 */
	public AdministerLoginMinDBPage(String pageName, String title, String name, UM_ConnectionKey connectionKey) {
		super(pageName, title, null);
		Log.getLogger().trace();
		if (connectionKey == null) {
			setDescription("");
			m_ConName = name;
		} else {
			try {
				setDescription(connectionKey.getDescription());
				m_ConName = connectionKey.getName();
				m_ConUserName = connectionKey.getUserName();
				m_ConUserPassword = connectionKey.getUserPassword();
			} catch (UM_Exception ex) {
				Log.getLogger().error("Modify login failed", ex);
				setDescription("");
				m_ConName = "";
				m_ConUserName = "";
				m_ConUserPassword = "";
			}
		}
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Log.getLogger().trace();
		
		if (m_ParentComposite != null) {
			parent = m_ParentComposite;
		}
		
		this.m_Composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.numColumns = 2;
		this.m_Composite.setLayout(gridLayout);

		Label lblName = new Label(this.m_Composite, SWT.NONE);
		lblName.setLayoutData(new GridData());
		lblName.setText("Alias:");
		lblName.setBounds(10, 20, 62, 15);

		this.m_TextName = new Text(this.m_Composite, SWT.BORDER);
		this.m_TextName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_TextName.selectAll();
			}
		});
		GridData gdTxtName = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gdTxtName.widthHint = 262;
		this.m_TextName.setLayoutData(gdTxtName);
		this.m_TextName.setEnabled(true);
		this.m_TextName.setText(m_ConName);
		this.m_TextName.setBounds(80, 15, 325, 20);

		// add focus listener to m_TextName
		m_TextName.addFocusListener(new FocusAdapter() {

			// FocusLost
			public void focusLost(FocusEvent e) {

				// Example: alias "ADMIN" with user "ADMIN" keeps syncing (false), alias "PROD"
				// with user "ADMIN" stops it (true), and an emptied alias resumes syncing.
				if (m_TextName.getText().length() > 0) {
					if (!m_TextName.getText().equals(m_UserName.getText()))
						m_AliasModified = true;
					else
						m_AliasModified = false;
				} else {
					m_AliasModified = false;
				}

			}
		});
		// add ModifyListener to m_TextName
		m_TextName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Clearing completeness first is required because checkComplete can only set it to
				// true.
				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();

			}
		});

	
		Label lblUserName = new Label(this.m_Composite, SWT.NONE);
		lblUserName.setLayoutData(new GridData());
		lblUserName.setText("User name:");

		this.m_UserName = new Text(this.m_Composite, SWT.BORDER);
		this.m_UserName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_UserName.selectAll();
			}
		});
		GridData gdtxtDatabase = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gdtxtDatabase.widthHint = 174;
		this.m_UserName.setLayoutData(gdtxtDatabase);

		// add ModifyListener to m_UserName
		this.m_UserName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);

				checkComplete();
				// Runs after checkComplete; the alias setText fires the alias modify listener,
				// which re-runs checkComplete with the copied alias.
				addTextName();

			}
		});

		// add VerifyListener to m_UserName
		this.m_UserName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				// Replacing event.text means the widget stores the already converted text before
				// any modify listener runs.
				event.text = checkForUpper(m_UserName, event.text);
			}
		});

		Label lblPassword = new Label(this.m_Composite, SWT.NONE);
		lblPassword.setLayoutData(new GridData());
		lblPassword.setText("Password:");

		this.m_Password = new Text(this.m_Composite, SWT.BORDER);
		this.m_Password.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_Password.selectAll();
			}
		});
		this.m_Password.setEchoChar('*');
		GridData gdtxtPassword = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gdtxtPassword.widthHint = 174;
		this.m_Password.setLayoutData(gdtxtPassword);

		// add ModifyListener to m_Password
		m_Password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);

				checkComplete();

			}
		});

		// add VerifyListener to m_Password
		m_Password.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				event.text = checkForUpper(m_Password, event.text);
			}
		});

		Label lblConfirmPassword = new Label(this.m_Composite, SWT.NONE);
		lblConfirmPassword.setLayoutData(new GridData());
		lblConfirmPassword.setText("Confirm password:");

		this.m_PasswordConfirm = new Text(this.m_Composite, SWT.BORDER);
		this.m_PasswordConfirm.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_PasswordConfirm.selectAll();
			}
		});
		GridData gdPasswordConfirm = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gdPasswordConfirm.widthHint = 174;
		this.m_PasswordConfirm.setLayoutData(gdPasswordConfirm);
		this.m_PasswordConfirm.setEchoChar('*');

		// add ModifyListener
		m_PasswordConfirm.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);

				checkComplete();

			}
		});

		// add VerifyListener
		m_PasswordConfirm.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent event) {
				event.text = checkForUpper(m_PasswordConfirm, event.text);
			}
		});

		// add text
		if (m_ConName.length() > 0)
			m_AliasModified = true;
		else
			m_AliasModified = false;

		// Listeners are attached by now, so these setText calls pass through the verify and modify
		// listeners. Because m_AliasModified was set just above from a non-empty name, setting the
		// user name does not overwrite the alias; with an empty name the user name is copied into
		// it.
		m_TextName.setText(this.m_ConName);
		m_UserName.setText(this.m_ConUserName);
		m_Password.setText(this.m_ConUserPassword);
		m_PasswordConfirm.setText(this.m_ConUserPassword);
		
		// Created after the pre-fill, so this field always starts empty.
		Label lblDatabaseFolder = new Label(this.m_Composite, SWT.NONE);
		lblDatabaseFolder.setLayoutData(new GridData());
		lblDatabaseFolder.setText("Database Folder:");

		this.m_DatabaseFolder = new Text(this.m_Composite, SWT.BORDER);
		GridData gdDatabaseFolder = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gdDatabaseFolder.widthHint = 174;
		this.m_DatabaseFolder.setLayoutData(gdDatabaseFolder);

		// add ModifyListener on m_DatabaseFolder
		m_DatabaseFolder.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);

				checkComplete();

			}
		});

		setControl(this.m_Composite);
		this.m_UserName.setFocus();
		// Overrides any completeness the pre-fill produced, so a fully pre-filled page stays
		// incomplete until a field is edited.
		setPageComplete(false);
	}

	/**
	 * The getters read the live widgets and therefore need createControl to have run first.
	 */
	public String getAlias() {
		Log.getLogger().trace();
		return this.m_TextName.getText();
	}

	public String getUserName() {
		Log.getLogger().trace();
		return this.m_UserName.getText();
	}

	public String getPassword() {
		Log.getLogger().trace();
		return this.m_Password.getText();
	}	
	
	public String getDatabaseFolder() {
		Log.getLogger().trace();
		return this.m_DatabaseFolder.getText();
	}

	public Composite getComposite() {
		return this.m_Composite;
	}

	/**
	 * Converts the entered text to upper case unless the field content is
	 * (or starts to be) a quoted identifier.
	 */
	private String checkForUpper(Text txtField, String ident) {
		// ident is the text being inserted and getText() the content before insertion. Example:
		// typing "a" into an empty field gives "A"; typing "c" after "\"ab" keeps "c"; pasting
		// "\"Mix\"" into an empty field keeps it. Null or empty input is returned unchanged.
		if ((ident != null && ident.length() > 0) && ((txtField.getText() != null && txtField.getText().length() > 0 && txtField.getText().charAt(0) != '"')
				|| ((txtField.getText() == null || txtField.getText().length() < 1) && ident.charAt(0) != '"')))
			return ident.toUpperCase();
		else
			return ident;
	}

	/**
	 * Never sets the page incomplete, so each caller clears the flag beforehand. Example: alias
	 * "X", user "U", password "P" and confirmation "P" completes the page; a confirmation of "p"
	 * does not.
	 */
	private void checkComplete() {
		if (this.m_TextName.getText().length() > 0 && this.m_UserName.getText().length() > 0
				&& this.m_Password.getText().length() > 0 && this.m_Password.getText().equals(this.m_PasswordConfirm.getText())) {
			setPageComplete(true);
		}
	}

	/**
	 * Fires the alias modify listener when it writes, so the alias is re-validated.
	 */
	private void addTextName() {
		if (!this.m_AliasModified) {
			this.m_TextName.setText(this.m_UserName.getText());
		}
	}
}
