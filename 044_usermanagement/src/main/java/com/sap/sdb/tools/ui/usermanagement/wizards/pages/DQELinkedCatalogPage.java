/*
 * Builds the wizard page that edits a linked catalog's alias, user name, password, driver and URL.
 * The constructor copies starting values from a given UM_Object, or takes only a name when none is
 * given. createControl then builds the form and loads those values into the text fields. Each
 * field edit clears the error, marks the page incomplete and re-checks completeness. User-name
 * edits also copy into the alias until the alias counts as edited. The getters read the live
 * widgets, so they need createControl to have run first.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards.pages;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_GUID;
import com.sap.sdb.tools.usermanagement.UM_Object;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;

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

/**
 * Used for creating new or modifying existing DQE linked catalogs.
 */
public class DQELinkedCatalogPage extends WizardPage {
	private Text m_TextName;
	private Text m_UserName;
	private Text m_Password;
	private Text m_PasswordConfirm;
	private Text m_Driver;
	private Text m_URL;
	/**
	 * Starting values for the fields; they stay empty strings unless the constructor fills them,
	 * and createControl writes them into the widgets.
	 */
	private String m_LinkedCatalogName = "";
	private String m_LinkedCatalogUserName = "";
	private String m_LinkedCatalogUserPassword = "";
	private String m_LinkedCatalogDriver = "";
	private String m_LinkedCatalogURL = "";
	/**
	 * When true, user-name edits no longer overwrite the alias; it is set when the alias field
	 * loses focus and at the end of createControl.
	 */
	private boolean m_AliasModified = false;
	private Composite m_Composite = null;
	/**
	 * Optional replacement for the parent passed to createControl; set through useParentComposite.
	 */
	private Composite m_ParentComposite = null;

	/**
	 * Takes effect only if called before createControl, which reads the field once while building
	 * the page.
	 */
	public void useParentComposite(Composite comp) {
		m_ParentComposite = comp;
	}

	public DQELinkedCatalogPage(String pageName, String title, String linkedCatalogName, UM_Object linkedCatalog) {
		super(pageName, title, null);
		Log.getLogger().trace();
		// Without a catalog object only the name is preset; user, password, driver and URL stay
		// empty.
		if (linkedCatalog == null) {
			setDescription("");
			m_LinkedCatalogName = linkedCatalogName;
		} else {
			try {
				m_LinkedCatalogName = linkedCatalog.getName();
				// A missing property comes back from getPropertyDQE as an empty string rather than
				// null.
				m_LinkedCatalogUserName = getPropertyDQE(linkedCatalog,
						UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_USER);
				m_LinkedCatalogUserPassword = getPropertyDQE(linkedCatalog,
						UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_PASSWORD);
				m_LinkedCatalogDriver = getPropertyDQE(linkedCatalog,
						UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_DRIVER);
				m_LinkedCatalogURL = getPropertyDQE(linkedCatalog, UM_ObjectType.TYPE_ID_UM_MINDB_LINKED_CATALOG_URL);
			} catch (UM_Exception e) {
				// A failure part way through would leave a mix of read and empty values, so every
				// value, the name included, is reset to empty.
				Log.getLogger().error("Modify linked catalog failed", e);
				setDescription("");
				m_LinkedCatalogName = "";
				m_LinkedCatalogUserName = "";
				m_LinkedCatalogUserPassword = "";
				m_LinkedCatalogDriver = "";
				m_LinkedCatalogURL = "";
			}
		}
	}

	public void createControl(Composite parent) {
		Log.getLogger().trace();
		if (m_ParentComposite != null) {
			parent = m_ParentComposite;
		}
		m_Composite = new Composite(parent, SWT.NULL);
		// Two columns put each label beside its text field.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.numColumns = 2;
		m_Composite.setLayout(gridLayout);
		Label lblNewLabel = new Label(m_Composite, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData());
		lblNewLabel.setText("Alias:");
		lblNewLabel.setBounds(10, 20, 62, 15);
		m_TextName = new Text(m_Composite, SWT.BORDER);
		// Selecting all on focus lets typing replace the whole value; every field gets the same
		// listener.
		m_TextName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_TextName.selectAll();
			}
		});
		// The alias field gets a wider hint (262) than the other fields (174).
		GridData gd_text = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_text.widthHint = 262;
		m_TextName.setLayoutData(gd_text);
		m_TextName.setEnabled(true);
		// No modify listener exists yet, so this first load triggers nothing; the value is set
		// again once the listeners are in place.
		m_TextName.setText(m_LinkedCatalogName);
		m_TextName.setBounds(80, 15, 325, 20);
		m_TextName.addFocusListener(new FocusAdapter() {
			// Marks the alias as edited only when it is non-empty and differs from the user name.
			// For example, alias SALES with user SCOTT sets true, while alias SCOTT with user
			// SCOTT, or an empty alias, sets false, so later user-name edits resume copying.
			public void focusLost(FocusEvent e) {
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
			public void modifyText(ModifyEvent e) {
				// Same pattern on every field: clear the error, drop completeness, then let
				// checkComplete raise it again, since checkComplete never sets false itself.
				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
			}
		});
		Label lblNewLabel1 = new Label(m_Composite, SWT.NONE);
		lblNewLabel1.setLayoutData(new GridData());
		lblNewLabel1.setText("User name:");
		m_UserName = new Text(m_Composite, SWT.BORDER);
		m_UserName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_UserName.selectAll();
			}
		});
		GridData gd_lockTimeoutText = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_lockTimeoutText.widthHint = 174;
		m_UserName.setLayoutData(gd_lockTimeoutText);
		m_UserName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
				// Runs after checkComplete, so the alias copy fires the alias listener, which
				// checks completeness again with the new alias.
				addTextName();
			}
		});
		m_UserName.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				// Adjusts typed or pasted text before it is inserted; checkForUpper decides
				// whether it is upper-cased.
				e.text = checkForUpper(m_UserName, e.text);
			}
		});
		Label lblNewLabel3 = new Label(m_Composite, SWT.NONE);
		lblNewLabel3.setLayoutData(new GridData());
		lblNewLabel3.setText("Password:");
		m_Password = new Text(m_Composite, SWT.BORDER);
		m_Password.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_Password.selectAll();
			}
		});
		m_Password.setEchoChar('*');
		GridData gd_lockTimeoutBlocksText = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_lockTimeoutBlocksText.widthHint = 174;
		m_Password.setLayoutData(gd_lockTimeoutBlocksText);
		m_Password.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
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
		Label lblNewLabel4 = new Label(m_Composite, SWT.NONE);
		lblNewLabel4.setLayoutData(new GridData());
		lblNewLabel4.setText("Confirm password:");
		m_PasswordConfirm = new Text(m_Composite, SWT.BORDER);
		m_PasswordConfirm.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_PasswordConfirm.selectAll();
			}
		});
		GridData gd_lockTimeoutBlocksText2 = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_lockTimeoutBlocksText2.widthHint = 174;
		m_PasswordConfirm.setLayoutData(gd_lockTimeoutBlocksText2);
		m_PasswordConfirm.setEchoChar('*');
		m_PasswordConfirm.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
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
		Label lblNewLabel5 = new Label(m_Composite, SWT.NONE);
		lblNewLabel5.setLayoutData(new GridData());
		lblNewLabel5.setText("Driver:");
		m_Driver = new Text(m_Composite, SWT.BORDER);
		m_Driver.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_Driver.selectAll();
			}
		});
		GridData gd_lockTimeoutBlocksText3 = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_lockTimeoutBlocksText3.widthHint = 174;
		m_Driver.setLayoutData(gd_lockTimeoutBlocksText3);
		m_Driver.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
			}
		});
		Label lblNewLabel6 = new Label(m_Composite, SWT.NONE);
		lblNewLabel6.setLayoutData(new GridData());
		lblNewLabel6.setText("URL:");
		m_URL = new Text(m_Composite, SWT.BORDER);
		m_URL.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_URL.selectAll();
			}
		});
		GridData gd_lockTimeoutBlocksText4 = new GridData(SWT.FILL, GridData.CENTER, false, false);
		gd_lockTimeoutBlocksText4.widthHint = 174;
		m_URL.setLayoutData(gd_lockTimeoutBlocksText4);
		m_URL.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setErrorMessage(null);
				setPageComplete(false);
				checkComplete();
			}
		});
		// A preset name counts as an edited alias, so loading the user name below leaves it alone;
		// with an empty name, the user-name load copies into the alias.
		if (m_LinkedCatalogName.length() > 0) {
			m_AliasModified = true;
		} else {
			m_AliasModified = false;
		}
		// These setText calls fire the modify listeners added above, which is why the alias flag
		// is settled first.
		m_TextName.setText(m_LinkedCatalogName);
		m_UserName.setText(m_LinkedCatalogUserName);
		m_Password.setText(m_LinkedCatalogUserPassword);
		m_PasswordConfirm.setText(m_LinkedCatalogUserPassword);
		m_Driver.setText(m_LinkedCatalogDriver);
		m_URL.setText(m_LinkedCatalogURL);
		setControl(m_Composite);
		// Focus starts on the user name, whose edits also fill an alias not yet marked as edited.
		m_UserName.setFocus();
		// Overrides any completeness set by the loads above, so even a fully loaded existing
		// catalog needs an edit before the page can complete.
		setPageComplete(false);
	}

	/**
	 * @return alias
	 */
	public String getAlias() {
		Log.getLogger().trace();
		// Reads the widget, so this and the other getters need createControl to have run.
		return m_TextName.getText();
	}

	/**
	 * @return user name
	 */
	public String getUserName() {
		Log.getLogger().trace();
		return m_UserName.getText();
	}

	/**
	 * @return user password
	 */
	public String getPassword() {
		Log.getLogger().trace();
		// Returns only the first password field; checkComplete compares it with the confirmation.
		return m_Password.getText();
	}

	/**
	 * @return driver
	 */
	public String getDriver() {
		Log.getLogger().trace();
		return m_Driver.getText();
	}

	/**
	 * @return URL
	 */
	public String getURL() {
		Log.getLogger().trace();
		return m_URL.getText();
	}

	/**
	 * @return composite
	 */
	public Composite getComposite() {
		Log.getLogger().trace();
		return m_Composite;
	}

	/**
	 * Converts newly entered text to upper case unless the field content is quoted,
	 * i.e. starts with a double quote.
	 *
	 * @param txt
	 *            text field receiving the input
	 * @param curentNewText
	 *            newly entered text
	 * @return the text to insert
	 */
	private String checkForUpper(Text txt, String curentNewText) {
		Log.getLogger().trace();
		// Upper-cases when the new text is non-empty and either the field already has text not
		// starting with a double quote, or the field is empty and the new text does not start with
		// one. For example, an empty field plus scott gives SCOTT, an empty field plus "Mixed is
		// kept, and a field holding "ab plus c stays lower case.
		if (curentNewText != null && curentNewText.length() > 0 && (txt.getText() != null
				&& txt.getText().length() > 0 && txt.getText().charAt(0) != '"'
				|| (txt.getText() == null || txt.getText().length() < 1) && curentNewText.charAt(0) != '"')) {
			curentNewText = curentNewText.toUpperCase();
		}
		return curentNewText;
	}

	private void checkComplete() {
		Log.getLogger().trace();
		// Requires alias, user name, driver, URL and password to be non-empty and the password to
		// equal its confirmation; for example, password X with an empty confirmation leaves the
		// page incomplete. It only raises completeness, so callers lower it first.
		if (m_TextName.getText().length() > 0 && m_UserName.getText().length() > 0 && m_Driver.getText().length() > 0
				&& m_URL.getText().length() > 0 && m_Password.getText().length() > 0
				&& m_Password.getText().equals(m_PasswordConfirm.getText())) {
			setPageComplete(true);
		}
	}

	private void addTextName() {
		Log.getLogger().trace();
		if (!m_AliasModified) {
			// While the alias is not marked as edited, the alias mirrors the user name and fires
			// its own modify listener.
			m_TextName.setText(m_UserName.getText());
		}
	}

	private String getPropertyDQE(UM_Object um_Object, UM_GUID propertyTypeID) throws UM_Exception {
		Log.getLogger().trace();
		// The lookup may throw UM_Exception, which passes up to the constructor's catch.
		UM_Object um = um_Object.getProperty(propertyTypeID);
		if (um != null) {
			// The property value is taken from the name of the returned object.
			return um.getName();
		} else {
			return "";
		}
	}

}
