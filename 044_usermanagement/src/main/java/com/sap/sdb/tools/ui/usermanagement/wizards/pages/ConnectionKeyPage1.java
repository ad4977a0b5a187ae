/*
 * Wizard page that collects an alias, a database user name and a password (entered twice) for a
 * connection key, prefilled either from an existing key or from a suggested name. The constructor
 * copies the starting values into fields, and createControl builds the widgets, wires their
 * listeners and then writes those values back into the fields. Every edit rechecks whether the
 * page is complete. Until the alias is edited by hand, the alias mirrors the user name. The Test
 * button registers a temporary key on the database, tries an SQL session and then a DBM session,
 * and always removes the temporary keys afterwards. The getters read the widgets, so they work
 * only after createControl has run.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_GUID;
import com.sap.sdb.tools.usermanagement.UM_Session;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Die Klasse beschreibt eine Wizard-Seite zur Eingabe eines Verbindungsschluessels
 */
public class ConnectionKeyPage1 extends WizardPage {

	private Button m_CheckBoxReplaceWithDatabaseName = null;
	private Text m_TextName;
	private Text m_UserName;
	private Text m_Password;
	private Text m_PasswordConfirm;
	/**
	 * The three m_Con fields hold the starting values; createControl writes them into the widgets,
	 * but the fields themselves are never updated from later edits.
	 */
	private String m_ConName = "";             // initial
	private String m_ConUserName = "";         // initial
	private String m_ConUserPassword = "";     // initial
	/**
	 * While false, each user-name edit overwrites the alias with the user name; see addTextName.
	 */
	private boolean m_AliasModified = false;
	private boolean m_ReplaceWithDatabaseName = false;
	private Composite m_Composite = null;
	private Composite m_ParentComposite = null;
	private UM_DatabaseMaxDB m_Database;
	/**
	 * Holds the id of the temporary key from the most recent test; each test replaces it.
	 */
	UM_GUID m_TestConectionId = null;

	/**
	 * Takes effect only if called before createControl, which then builds the page inside this
	 * composite instead of the one the wizard passes.
	 */
	public void useParentComposite(Composite parent) {

		this.m_ParentComposite = parent;
	}

	public ConnectionKeyPage1(String pageName, String title,
			String name, UM_DatabaseMaxDB database, UM_ConnectionKey ck_) {

		super(pageName, title, null);
		Log.getLogger().trace();
		// With no existing key, only the suggested name is kept and the user name and password
		// stay empty.
		if (ck_ == null) {
			setDescription("");
			m_ConName = name;
		} else {
			try {
				this.setDescription(ck_.getDescription());
				m_ConName = ck_.getName();
				m_ConUserName = ck_.getUserName();
				m_ConUserPassword = ck_.getUserPassword();
				m_ReplaceWithDatabaseName = ck_.getReplaceWithDatabaseName();
			} catch (UM_Exception ex) {
				Log.getLogger().error("Modify login failed", ex);
				setDescription("");
				m_ConName = "";
				m_ConUserName = "";
				m_ConUserPassword = "";
			}
		}

		this.m_Database = database;

	}

	/**
	 * Die Methode erstellt das Erscheinungsbild der Seite des Wizards
	 */
	public void createControl(Composite parent) {

		Log.getLogger().trace();
		Label label;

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

		label = new Label(this.m_Composite, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText("Alias:");
		label.setBounds(10, 20, 62, 15);

		// The listener order matters here: the text is set before the modify listener is added, so
		// this first setText triggers no completeness check and does not yet touch m_UserName,
		// which does not exist at this point.
		m_TextName = new Text(m_Composite, SWT.BORDER);
		this.m_TextName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {

				m_TextName.selectAll();
			}
		});

		GridData gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.widthHint = 262;
		m_TextName.setLayoutData(gd);
		m_TextName.setEnabled(true);
		m_TextName.setText(m_ConName);
		m_TextName.setBounds(80, 15, 325, 20);

		m_TextName.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				// The alias counts as hand-edited only if it is non-empty and differs from the
				// user name. Example: alias "ADMIN" with user "ADMIN" leaves mirroring on, while
				// alias "PROD" with user "ADMIN" turns it off.
				if (m_TextName.getText().length() > 0) {
					if (!m_TextName.getText().equals(m_UserName.getText())) {
						m_AliasModified = true;
					} else {
						m_AliasModified = false;
					}
				} else {
					m_AliasModified = false;
				}
			}
		});

		m_TextName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent ev) {

				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
			}
		});

		// User name

		label = new Label(m_Composite, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText("User name:");

		m_UserName = new Text(m_Composite, SWT.BORDER);
		this.m_UserName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {

				m_UserName.selectAll();
			}
		});

		gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.widthHint = 174;
		m_UserName.setLayoutData(gd);

		m_UserName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent ev) {

				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();

				// Runs after checkComplete, so the alias copy made here triggers the alias
				// listener, which runs checkComplete again with the updated alias.
				addTextName();

			}
		});

		m_UserName.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {

				e.text = checkForUpper(m_UserName, e.text);
			}

		});

		// The checkbox exists only when no database is given, so replaceWithDatabaseName returns
		// false in every other case. The empty label fills the first grid column so that the
		// checkbox lands under the text fields.
		if (m_Database == null) {

			label = new Label(this.m_Composite, SWT.NONE);

			this.m_CheckBoxReplaceWithDatabaseName = new Button(this.m_Composite, SWT.CHECK);
			this.m_CheckBoxReplaceWithDatabaseName.setText("Replace with database name (e. g. SAP<DBNAME>DB)");

			if (m_ReplaceWithDatabaseName)
				m_CheckBoxReplaceWithDatabaseName.setSelection(true);
		}
		// Password
		label = new Label(m_Composite, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText("Password:");

		m_Password = new Text(m_Composite, SWT.BORDER);
		this.m_Password.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {

				m_Password.selectAll();
			}
		});

		this.m_Password.setEchoChar('*');
		gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.widthHint = 174;
		m_Password.setLayoutData(gd);

		m_Password.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent ev) {

				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
			}
		});

		m_Password.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {

				e.text = checkForUpper(m_Password, e.text);
			}

		});
		// Password Confirmation
		label = new Label(m_Composite, SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText("Confirm password:");

		m_PasswordConfirm = new Text(m_Composite, SWT.BORDER);
		this.m_PasswordConfirm.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {

				m_PasswordConfirm.selectAll();
			}
		});

		gd = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gd.widthHint = 174;
		m_PasswordConfirm.setLayoutData(gd);
		this.m_PasswordConfirm.setEchoChar('*');

		m_PasswordConfirm.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent ev) {

				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
			}
		});

		m_PasswordConfirm.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {

				e.text = checkForUpper(m_PasswordConfirm, e.text);
			}

		});

		// Restore old values

		if (m_ConName.length() > 0) {
			// The flag is set before the setText calls below, so a restored alias is not
			// overwritten when the restored user name fires addTextName. Only an empty starting
			// alias gets the user name copied into it.
			m_AliasModified = true;
		} else {
			m_AliasModified = false;
		}

		// These setText calls fire the modify listeners, which means the error message is cleared
		// and checkComplete runs for each field.
		m_TextName.setText(m_ConName);
		m_UserName.setText(m_ConUserName);
		m_Password.setText(m_ConUserPassword);
		m_PasswordConfirm.setText(m_ConUserPassword);

		setControl(this.m_Composite);

		m_UserName.setFocus();

		// Spacer cell that places the Test button in the second column.
		label = new Label(this.m_Composite, SWT.NONE);

		Button btn = new Button(this.m_Composite, SWT.NONE);

		// With no database there is nothing to test against, so the button is disabled and
		// testConnection is never reached with m_Database null.
		if (m_Database == null) {
			btn.setEnabled(false);
		}

		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					if (!testConnection()) {
						showNoConnection();
					} else {
						showOkConnection();
					}
				} catch (UM_Exception ex) {
					showNoConnection();
				}
			}
		});

		GridData gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		gridData.widthHint = 85;
		btn.setLayoutData(gridData);
		btn.setText("&Test");
		// Leaves the page incomplete after the restore, overriding whatever the modify events
		// above computed.
		setPageComplete(false);

	}

	public boolean replaceWithDatabaseName() {

		Log.getLogger().trace();
		if (m_CheckBoxReplaceWithDatabaseName != null) {
			return m_CheckBoxReplaceWithDatabaseName.getSelection();
		}

		return false;
	}

	public String getAlias() {

		Log.getLogger().trace();
		return m_TextName.getText();
	}

	public String getUserName() {

		Log.getLogger().trace();
		return m_UserName.getText();
	}

	public String getPassword() {

		Log.getLogger().trace();
		return m_Password.getText();
	}

	public Composite getComposite() {

		return this.m_Composite;
	}

	/**
	 * Returns the inserted text in upper case unless quoting applies. Quoting applies when the
	 * field's current text starts with a double quote, or when the field is empty and the
	 * insertion starts with one. Example: typing "a" into "ab" gives "A", and typing "a" into a
	 * field holding a leading quote followed by ab keeps "a". Only the first character of the
	 * current text is checked, whatever the caret position.
	 */
	private String checkForUpper(Text txtField, String ident) {

		if ((ident != null) && (ident.length() > 0) &&
				((((txtField.getText() != null) && (txtField.getText().length() > 0) && (txtField.getText().charAt(0) != '"')) ||
						(((txtField.getText() == null) || (txtField.getText().length() < 1)) && (ident.charAt(0) != '"'))))) {
			return ident.toUpperCase();

		} else {
			return ident;
		}
	}

	private void checkComplete() {

		// The page is complete only if the alias, user name and password are all non-empty and the
		// confirmation matches the password exactly.
		if (
				(m_TextName.getText().length() > 0) &&
				(this.m_UserName.getText().length() > 0) &&
				(this.m_Password.getText().length() > 0) &&
				(this.m_Password.getText().equals(this.m_PasswordConfirm.getText()))) {

			setPageComplete(true);

		} else {
			setPageComplete(false);
		}
	}

	private void addTextName() {

		if (m_AliasModified == false) {
			m_TextName.setText(m_UserName.getText());
		}
	}

	/**
	 * Returns true only if one of the two session calls returned a non-null session. Every failure
	 * is thrown as a UM_Exception, which the button handler reports the same way as a false
	 * result.
	 */
	private boolean testConnection() throws UM_Exception {

		Log.getLogger().trace();
		boolean connected = false;
		UM_ConnectionKey connectionKey;

		// A fresh id per test keeps the temporary key apart from other keys on the database.
		m_TestConectionId = UM_GUID.getNew();

		connectionKey = m_Database.addTestConnectionKey(m_TestConectionId.toString());
		connectionKey.setConnectionParameter(getUserName(), getPassword());
		UM_Session session = null;
		try {
			session = m_Database.getSessionSQL(connectionKey);
		} catch (Exception e) {
			// Any non-UM_Exception is turned into ERR_UM_CONNECT without a retry. Only a
			// UM_Exception carrying that exact code leads to the DBM attempt, and any other code
			// is rethrown unchanged.
			if (!(e instanceof UM_Exception)) {
				throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);

			} else if (((UM_Exception) e).errorCode() == UM_Exception.ERR_UM_CONNECT) {

				// SQL login failed with this error code, retry via DBM session
				try {
					session = m_Database.getSessionDBM(connectionKey);

				} catch (Exception ex) {
					if (ex instanceof UM_Exception) {
						throw (UM_Exception) ex;

					} else {
						throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
					}
				}

			} else {
				throw (UM_Exception) e;
			}

		} finally {
			// Runs on success, on the DBM retry and on every rethrow, so the temporary key does
			// not outlive the test.
			m_Database.deleteTestConnectionKeys(m_TestConectionId.toString());
		}

		if (session != null) {
			connected = true;
		}

		return connected;

	}

	/**
	 * Loginname unbekannt
	 */
	private void showNoConnection() {

		// The message is logged, set as the page error and shown through the plugin; the next edit
		// in any field clears the page error.
		String msg = "Could not login database user: " + getUserName() + "\n" +
				"Unknown user name password combination or database is not reachable";
		
		Log.getLogger().warning(msg);
		setErrorMessage(msg);
		UM_UIPlugin.showException(msg);
	}

	/**
	 * Loginname bekannt
	 */
	private void showOkConnection() {

		String msg = "Could login database user: " + getUserName();
		Log.getLogger().info(msg);
		// The page error is not cleared here, so any error message set earlier stays in place
		// until a field is edited.
		this.setMessage(msg, IMessageProvider.INFORMATION);
	}
}
