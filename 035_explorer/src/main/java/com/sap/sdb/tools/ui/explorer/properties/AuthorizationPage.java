package com.sap.sdb.tools.ui.explorer.properties;

import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.ui.explorer.Logger;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Perferences page where autorization information for a
 * database connection is displayed and can be modified.
 * 
 */
public class AuthorizationPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Width hint for the text fields
	 */
	final private static int TEXT_FIELD_WIDTH = 50;


	/**
	 * Database Manager Operator user name
	 */
	private Text textUserNameDBM;

	/**
	 * Database Manager Operator password
	 */
	private Text textPasswordDBM;

	/**
	 * Database System Administrator user name
	 */
	private Text textUserNameDBA;

	/**
	 * Database System Administrator password
	 */
	private Text textPasswordDBA;

	/**
	 * SQL user name
	 */
	private Text textUserNameSQL;

	/**
	 * SQL password
	 */
	private Text textPasswordSQL;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// ----------
		noDefaultAndApplyButton();
	    // ----------
	    Composite composite = new Composite(parent, SWT.NONE);
	    // ----------
	    GridLayout layout = new GridLayout();
	    composite.setLayout(layout);
		// ----------
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
	    composite.setLayoutData(data);

		// ----------
		addDBMSection(composite);
		// ----------
		addSeparator(composite);
		// ----------
		addDBASection(composite);
		// ----------
		addSeparator(composite);
		// ----------
		addSQLSection(composite);
		// ----------
		addSeparator(composite);
		// ----------
		addFillSection(composite);
		// ----------
		setButtons();
		// ----------
		return composite;
	}

	/**
	 * Saves data modified by the user
	 */
	@Override
	public boolean performOk() {
		// The element must be an IDatabaseMaxDB. Each scope ("DBM", "SYSDBA", "Default SQL") keeps
		// a key only while both its user name and password are non-empty. Clearing either field
		// removes the stored key. A UM_Exception skips the remaining scopes; for example, a
		// failure on "DBM" leaves the SYSDBA and SQL keys untouched. The exception is logged
		// and shown, refresh still runs and the page stays open by returning false.
		IDatabaseMaxDB database = (IDatabaseMaxDB)getElement();
		boolean saved = true;
		try {
			if (textUserNameDBM.getText().length() > 0 && textPasswordDBM.getText().length() > 0) {
				database.addConnectionKey("DBM", textUserNameDBM.getText(), textPasswordDBM.getText()); //$NON-NLS-1$
			} else {
				database.removeConnectionKey("DBM"); //$NON-NLS-1$
			}
			if (textUserNameDBA.getText().length() > 0 && textPasswordDBA.getText().length() > 0) {
				database.addConnectionKey("SYSDBA", textUserNameDBA.getText(), textPasswordDBA.getText()); //$NON-NLS-1$
			} else {
				database.removeConnectionKey("SYSDBA"); //$NON-NLS-1$
			}
			if (textUserNameSQL.getText().length() > 0 && textPasswordSQL.getText().length() > 0) {
				database.addConnectionKey("Default SQL", textUserNameSQL.getText(), textPasswordSQL.getText()); //$NON-NLS-1$
			} else {
				database.removeConnectionKey("Default SQL"); //$NON-NLS-1$
			}
		} catch (UM_Exception e) {
			// ----------
			Logger.log(e);
			setErrorMessage(e.getMessage());
			saved = false;
			// ----------
		}
		// ----------
		database.refresh();
		// ----------
		return saved;
	}

	/**
	 * Add widgets to specify the DBM Operator user & password
	 * 
	 * @param parent
	 */
	private void addDBMSection(Composite parent) {
		// ----------
		String userName = ""; //$NON-NLS-1$
		String password = ""; //$NON-NLS-1$
		// ----------
		try {
			// The filter name must match the scope name used in performOk. With no key, or after a
			// logged UM_Exception, both fields stay empty.
			UM_ConnectionKey umConnectionKey = getUMDatabase().getConnectionKeys(new UM_ValueFilter("DBM")).getFirstConnectionKey(); //$NON-NLS-1$
			// ----------
			if (umConnectionKey != null) {
				userName = umConnectionKey.getUserName();
				password = umConnectionKey.getUserPassword();
			}
		} catch (UM_Exception e) {
			// ----------
			Logger.log(e);
			// ----------
		}
		// ----------
		Composite composite = createDefaultComposite(parent);
		// ----------
		Label labelDBM = new Label(composite, SWT.WRAP);
		labelDBM.setText("Database Manager Operator");
		// ----------
		GridData data = new GridData();
		// The heading spans both columns of the section grid.
		data.horizontalSpan = 2;
		labelDBM.setLayoutData(data);
		// ----------
		Label labelUserName = new Label(composite, SWT.WRAP);
		labelUserName.setText("&User Name:");
		// ----------
		textUserNameDBM = new Text(composite, SWT.BORDER);
		// A null user name from the key is shown as an empty field.
		if (userName != null) {
			textUserNameDBM.setText(userName);
		} else {
			textUserNameDBM.setText(""); //$NON-NLS-1$
		}
		// ----------
		data = new GridData(GridData.FILL_HORIZONTAL);
		// The width hint is the preferred width in pixels. FILL_HORIZONTAL still lets the field
		// stretch with the dialog.
		data.widthHint = TEXT_FIELD_WIDTH;
		textUserNameDBM.setLayoutData(data);
		// ----------
		Label labelPassword = new Label(composite, SWT.WRAP);
		labelPassword.setText("&Password:");
		// ----------
		textPasswordDBM = new Text(composite, SWT.BORDER);
		if (password != null) {
			textPasswordDBM.setText(password);
		} else {
			textPasswordDBM.setText(""); //$NON-NLS-1$
		}
		// ----------
		textPasswordDBM.setEchoChar('*');
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_FIELD_WIDTH;
		textPasswordDBM.setLayoutData(data);
		// ----------
		textUserNameDBM.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Validation reruns on every change, so OK is enabled or disabled as the user
					// types.
					AuthorizationPage.this.setButtons();
				}
			}	
		);
		// ----------
		textUserNameDBM.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					// The verify listener rewrites the inserted text before it reaches the field,
					// so typed or pasted text is upper-cased unless quoted. This applies to the
					// password field too.
					e.text = checkForUpper(textUserNameDBM,e.text);
				}
			}
		);
		// ----------
		textPasswordDBM.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AuthorizationPage.this.setButtons();
				}
			}	
		);
		// ----------
		textPasswordDBM.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(textPasswordDBM,e.text);
				}
			}
		);
	}

	/**
	 * Add widgets to specify the DBA user & password
	 * 
	 * @param parent
	 */
	private void addDBASection(Composite parent) {
		// ----------
		String userName = ""; //$NON-NLS-1$
		String password = ""; //$NON-NLS-1$
		// ----------
		try {
			UM_ConnectionKey umConnectionKey = getUMDatabase().getConnectionKeys(new UM_ValueFilter("SYSDBA")).getFirstConnectionKey(); //$NON-NLS-1$
			// ----------
			if (umConnectionKey != null) {
				userName = umConnectionKey.getUserName();
				password = umConnectionKey.getUserPassword();
			}
		} catch (UM_Exception e) {
			// ----------
			Logger.log(e);
			// ----------
		}
		// ----------
		Composite composite = createDefaultComposite(parent);
		// ----------
		Label labelDBA = new Label(composite, SWT.WRAP);
		labelDBA.setText("Database System Adminitrator");
		// ----------
		GridData data = new GridData();
		data.horizontalSpan = 2;
		labelDBA.setLayoutData(data);
		// ----------
		Label labelUserName = new Label(composite, SWT.WRAP);
		labelUserName.setText("&User Name:");
		// ----------
		textUserNameDBA = new Text(composite, SWT.BORDER);
		if (userName != null) {
			textUserNameDBA.setText(userName);
		} else {
			textUserNameDBA.setText(""); //$NON-NLS-1$
		}
		// ----------
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_FIELD_WIDTH;
		textUserNameDBA.setLayoutData(data);
		// ----------
		Label labelPassword = new Label(composite, SWT.WRAP);
		labelPassword.setText("&Password:");
		// ----------
		textPasswordDBA = new Text(composite, SWT.BORDER);
		if (password != null) {
			textPasswordDBA.setText(password);
		} else {
			textPasswordDBA.setText(""); //$NON-NLS-1$
		}
		// ----------
		textPasswordDBA.setEchoChar('*');
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_FIELD_WIDTH;
		textPasswordDBA.setLayoutData(data);
		// ----------
		textUserNameDBA.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AuthorizationPage.this.setButtons();
				}
			}	
		);
		// ----------
		textUserNameDBA.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(textUserNameDBA,e.text);
				}
			}
		);
		// ----------
		textPasswordDBA.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AuthorizationPage.this.setButtons();
				}
			}	
		);
		// ----------
		textPasswordDBA.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(textPasswordDBA,e.text);
				}
			}
		);
		// ----------
		setButtons();
	}

	/**
	 * Add widgets to specify the Default SQL user & password
	 * 
	 * @param parent
	 */
	private void addSQLSection(Composite parent) {
		// ----------
		String userName = ""; //$NON-NLS-1$
		String password = ""; //$NON-NLS-1$
		// ----------
		try {
			UM_ConnectionKey umConnectionKey = getUMDatabase().getConnectionKeys(new UM_ValueFilter("Default SQL")).getFirstConnectionKey(); //$NON-NLS-1$
			// ----------
			if (umConnectionKey != null) {
				userName = umConnectionKey.getUserName();
				password = umConnectionKey.getUserPassword();
			}
		} catch (UM_Exception e) {
			// ----------
			Logger.log(e);
			// ----------
		}
		// ----------
		Composite composite = createDefaultComposite(parent);
		// ----------
		Label labelSQL = new Label(composite, SWT.WRAP);
		labelSQL.setText("Default SQL User");
		// ----------
		GridData data = new GridData();
		data.horizontalSpan = 2;
		labelSQL.setLayoutData(data);
		// ----------
		Label labelUserName = new Label(composite, SWT.WRAP);
		labelUserName.setText("&User Name:");
		// ----------
		textUserNameSQL = new Text(composite, SWT.BORDER);
		if (userName != null) {
			textUserNameSQL.setText(userName);
		} else {
			textUserNameSQL.setText(""); //$NON-NLS-1$
		}
		// ----------
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_FIELD_WIDTH;
		textUserNameSQL.setLayoutData(data);
		// ----------
		Label labelPassword = new Label(composite, SWT.WRAP);
		labelPassword.setText("&Password:");
		// ----------
		textPasswordSQL = new Text(composite, SWT.BORDER);
		if (password != null) {
			textPasswordSQL.setText(password);
		} else {
			textPasswordSQL.setText(""); //$NON-NLS-1$
		}
		// ----------
		textPasswordSQL.setEchoChar('*');
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = TEXT_FIELD_WIDTH;
		textPasswordSQL.setLayoutData(data);
		// ----------
		textUserNameSQL.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AuthorizationPage.this.setButtons();
				}
			}	
		);
		// ----------
		textUserNameSQL.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(textUserNameSQL,e.text);
				}
			}
		);
		// ----------
		textPasswordSQL.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AuthorizationPage.this.setButtons();
				}
			}	
		);
		// ----------
		textPasswordSQL.addVerifyListener(
			new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					e.text = checkForUpper(textPasswordSQL,e.text);
				}
			}
		);
		// ----------
		setButtons();
	}

	/**
	 * An empty section to fill up the page
	 * (Fills up the empty page space in case things
	 * are added to the top of the page)
	 * @param parent Parent control
	 */
	private void addFillSection(Composite parent) {
		// ----------
		createDefaultComposite(parent);
	    // ----------
	}

	/**
	 * Check if both the password and user name fields
	 * have corresponding values for their scope
	 */
	protected void setButtons() {
		// ----------
		boolean valid = true;
		// ----------
		if (textUserNameDBM != null && textUserNameDBM.getText().length() > 0 && textPasswordDBM.getText().length() == 0) {
			// The page is invalid while any scope has a user name without a password. A password
			// without a user name is accepted, and performOk then removes that key. Only the user
			// field is null-checked because its password field is created in the same method
			// before any call. addDBASection calls this before the SQL fields exist.
			valid = false;
		}
		if (textUserNameDBA != null && textUserNameDBA.getText().length() > 0 && textPasswordDBA.getText().length() == 0) {
			valid = false;
		}
		if (textUserNameSQL != null && textUserNameSQL.getText().length() > 0 && textPasswordSQL.getText().length() == 0) {
			valid = false;
		}
		// ----------
		setValid(valid);
		// ----------
	}


	/**
	 * Adds a separator
	 * @param parent Parent control
	 */
	private void addSeparator(Composite parent) {
		// ----------
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}


	/**
	 * Creates a default composite without any contents other than default layout
	 * @param parent Parent control
	 * @return Composite that contains nothing (empty or default composite)
	 */
	private Composite createDefaultComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		// ----------
		GridLayout layout = new GridLayout();
		// Two columns hold a label and its text field on each row. The section heading spans both.
		layout.numColumns = 2;
		composite.setLayout(layout);
		// ----------
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		// ----------
		return composite;
	}


	/**
	 * Returns the UM_Datamaxdb for which we set the properties
	 * @return UM_DatabaseMaxDB for which we set the properties
	 */
	private UM_DatabaseMaxDB getUMDatabase() {
		// ----------
		if (getElement() instanceof IDatabaseMaxDB) {
			// Returns null for any element that is not an IDatabaseMaxDB.
			return (UM_DatabaseMaxDB)((IDatabaseCommon)getElement()).getDatabase();
		}
		return null;
	}


	/**
	 * Converts ident to upper case unless the identifier is enclosed in
	 * double quotes ("), i.e. the field content or, for an empty field,
	 * the input starts with a double quote.
	 * 
	 * @param txtField
	 * @param ident	
	 * @return ident converted to upper case if necessary
	 */
	private String checkForUpper(Text txtField, String ident) {
        // Whether the input is quoted depends on the first character of the current field content,
        // or on the inserted text when the field is empty. Null or empty insertions, such as
        // deletions, pass unchanged. Examples: typing abc into an empty field gives ABC. Typing
        // "abc into an empty field keeps it. Typing c into a field holding "ab keeps c. Typing c
        // into a field holding AB gives C.
        if (ident != null && ident.length() > 0 && 
		     	(((txtField.getText() != null && txtField.getText().length() > 0) && ((txtField.getText().charAt(0) != '\"')))
					|| ((txtField.getText() == null || txtField.getText().length() < 1) && (ident.charAt(0) != '\"')))) {
             return ident.toUpperCase();
        }
        return ident;
   }
	
}
