/*
 * Builds a login form with alias, user name, password and confirm-password fields, filled in from
 * a connection key, and reports through isComplete whether the entry can be used. The constructor
 * copies the key's values into the m_Con* fields before createContents builds the widgets, because
 * createContents reads those fields and the template flag. While the user types a user name, the
 * alias copies it until the alias is set to something else; m_AliasModified records which case
 * holds. Text typed into the user name and both password fields is upper-cased unless it begins
 * with a double quote. The caller's ModifyListener is attached only after the fields have been
 * filled in.
 */
package com.sap.sdb.tools.ui.usermanagement.composites;

import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_Exception;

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

public class EditLoginComposite extends Composite {

	private Text m_TextName;
	private Text m_UserName;
	private Text m_Password;
	private Text m_PasswordConfirm;

	/**
	 * Values read from the connection key. They stay empty when no key is given or reading it
	 * fails, and createContents copies them into the fields.
	 */
	private String m_ConName = ""; //$NON-NLS-1$
	private String m_ConUserName = ""; //$NON-NLS-1$
	private String m_ConUserPassword = ""; //$NON-NLS-1$

	/**
	 * True means the alias has its own value and addTextName must not overwrite it. False means
	 * the alias copies every change to the user name.
	 */
	private boolean m_AliasModified = false;

	private Composite m_Composite = null;
	
	private ModifyListener m_ModifyListener;
	
	/**
	 * Comes from the key's isLink. When true, all four fields are read-only.
	 */
	private boolean m_IsLoginTemplate = false;
	
	public EditLoginComposite(Composite parent, UM_ConnectionKey login, ModifyListener listener) {
		super(parent, 0);
		Log.getLogger().trace();

		m_ModifyListener = listener;

		// A null login leaves every field empty and editable, so the form starts blank.
		if ( login != null ) {

			try {
				m_ConName = login.getName();
				m_ConUserName = login.getUserName();
				m_ConUserPassword = login.getUserPassword();
				// This is assigned last, so it stays false if any getter throws. A failed read
				// therefore gives an empty, editable form.
				m_IsLoginTemplate = login.isLink();
			}
			catch (UM_Exception ue) {
				Log.getLogger().error("Update login failed", ue); //$NON-NLS-1$
				UM_UIPlugin.showException("Update login failed"); //$NON-NLS-1$

				m_ConName = ""; //$NON-NLS-1$
				m_ConUserName = ""; //$NON-NLS-1$
				m_ConUserPassword = ""; //$NON-NLS-1$
			}
		}

		// This must run after the key has been read, because createContents copies the m_Con*
		// values and checks m_IsLoginTemplate.
		createContents();
	}

	private void createContents() {

		Log.getLogger().trace();

		GridLayout LayoutText = new GridLayout();
		LayoutText.marginWidth = 0;
		LayoutText.marginHeight = 0;
		LayoutText.numColumns = 2;
		setLayout(LayoutText);

		m_Composite = new Composite(this, SWT.NONE);
		// The inner composite spans 10 columns and 3 rows of this composite's two-column grid,
		// with a fixed size hint of 289 by 191.
		GridData grdtmpComposite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 10, 3);
		grdtmpComposite.heightHint = 191;
		grdtmpComposite.widthHint = 289;
		m_Composite.setLayoutData(grdtmpComposite);
		m_Composite.setLayout(new GridLayout());

		//Label Name
		Label nameLabel = new Label(m_Composite, SWT.NULL);
		nameLabel.setLayoutData(new GridData());
		nameLabel.setText("Alias:"); //$NON-NLS-1$
		nameLabel.setBounds(10, 20, 62, 15);

		//Text Name
		m_TextName = new Text(m_Composite, SWT.BORDER);
		m_TextName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_TextName.selectAll();
			}
		});

		GridData data2 = new GridData(GridData.FILL, GridData.CENTER, false, false);
		data2.widthHint = 262;
		m_TextName.setLayoutData(data2);
		m_TextName.setEnabled(true);
		m_TextName.setText(m_ConName);
		m_TextName.setBounds(80, 15, 325, 20);

		// When the alias field loses focus, a non-empty alias that differs from the user name
		// keeps its own value. An empty alias, or one equal to the user name, copies the user name
		// again. Example: user "SCOTT" with alias "PROD" keeps "PROD"; after the alias is cleared,
		// later user name edits fill it in again.
		m_TextName.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				if ( m_TextName.getText().length() > 0 ) {

					if ( !m_TextName.getText().equals(m_UserName.getText()) )
						m_AliasModified = true;
					else
						m_AliasModified = false;
				}
				else
					m_AliasModified = false;
			}
		});

		if ( m_IsLoginTemplate == true )
			m_TextName.setEditable(false);

		//Label User Name
		Label nameLabel1 = new Label(m_Composite, SWT.NULL);
		nameLabel1.setLayoutData(new GridData());
		nameLabel1.setText("User name:"); //$NON-NLS-1$

		//Text user name
		m_UserName = new Text(m_Composite, SWT.BORDER);
		m_UserName.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_UserName.selectAll();
			}
		});
		
		GridData data3 = new GridData(GridData.FILL, GridData.CENTER, false, false);
		data3.widthHint = 174;
		m_UserName.setLayoutData(data3);

        if ( m_IsLoginTemplate == true )
        	m_UserName.setEditable(false);
        
		// Each insertion passes through checkForUpper before it reaches the field, so the field
		// holds the upper-cased text.
		m_UserName.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(m_UserName, e.text);
			}
		});
		
		// Each change to the user name is copied into the alias unless the alias has its own
		// value.
		m_UserName.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {

				addTextName();
			}
		});

		//Label Password
		Label label = new Label(m_Composite, SWT.NULL);
		label.setLayoutData(new GridData());
		label.setText("Password:"); //$NON-NLS-1$

		//Text User Password
		m_Password = new Text(m_Composite, SWT.BORDER);
		m_Password.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_Password.selectAll();
			}
		});
		m_Password.setEchoChar('*');
		GridData data4 = new GridData(GridData.FILL, GridData.CENTER, false, false);
		data4.widthHint = 174;
		m_Password.setLayoutData(data4);

        if ( m_IsLoginTemplate == true )
        	m_Password.setEditable(false);
        
		m_Password.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(m_Password, e.text);
			}
		});

		//Label Password (Confirm)
		Label label1 = new Label(m_Composite, SWT.NULL);
		label1.setLayoutData(new GridData());
		label1.setText("Confirm password:"); //$NON-NLS-1$

		//Text User Password (Confirm)
		m_PasswordConfirm = new Text(m_Composite, SWT.BORDER);
		m_PasswordConfirm.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				m_PasswordConfirm.selectAll();
			}
		});
		GridData data5 = new GridData(GridData.FILL, GridData.CENTER, false, false);
		data5.widthHint = 174;
		m_PasswordConfirm.setLayoutData(data5);
		m_PasswordConfirm.setEchoChar('*');

        if ( m_IsLoginTemplate == true )
        	m_PasswordConfirm.setEditable(false);
        
		m_PasswordConfirm.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				e.text = checkForUpper(m_PasswordConfirm, e.text);
			}
		});

		// A loaded alias counts as the alias's own value, so filling in the user name below leaves
		// it alone. With no alias, the setText on the user name fires addTextName, and the alias
		// becomes the loaded user name.
		if ( m_ConName.length() > 0 )
			m_AliasModified = true;
		else
			m_AliasModified = false;

		// SWT's setText sends verify events, so the verify listeners upper-case these loaded
		// values too unless they begin with a double quote.
		m_TextName.setText(m_ConName);
		m_UserName.setText(m_ConUserName);
		m_Password.setText(m_ConUserPassword);
		m_PasswordConfirm.setText(m_ConUserPassword);

		// Attention: m_ModifyListener is the listener passed to the constructor
		m_TextName.addModifyListener(m_ModifyListener);
		m_UserName.addModifyListener(m_ModifyListener);
		m_Password.addModifyListener(m_ModifyListener);
		m_PasswordConfirm.addModifyListener(m_ModifyListener);

		m_UserName.setFocus();
	}
	
	/**
	 * The listener is added to the alias field only.
	 */
	public void addLoginModifyListener(ModifyListener listener) {
		m_TextName.addModifyListener(listener);
	}

	/**
	 * Complete only when the alias, user name and password are non-empty and the confirmation
	 * equals the password exactly. An empty confirmation next to a non-empty password fails.
	 */
	public boolean isComplete() {

		boolean result = false;

		if ( m_TextName.getText().length() > 0 && m_UserName.getText().length() > 0
				&& m_Password.getText().length() > 0
				&& m_Password.getText().equals(m_PasswordConfirm.getText()) )
			result = true;

		return result;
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

	/**
	 * The || joins two cases. If the field already has text, the inserted text is upper-cased
	 * unless the field's text begins with a double quote. If the field is empty, it is upper-cased
	 * unless the inserted text itself begins with one. Examples: typing "abc" into an empty field
	 * gives "ABC"; typing a quoted "abc" stays as typed; adding "c" to a field that begins with a
	 * quote stays "c". Null or empty text, as in a deletion, is returned unchanged.
	 */
	private String checkForUpper(Text txtField, String ident) {

		if (ident != null && ident.length() > 0) {

			if (((txtField.getText() != null && txtField.getText().length() > 0 && txtField.getText().charAt(0) != '"') || (txtField.getText() == null || txtField.getText().length() < 1)
					&& ident.charAt(0) != '"'))
				return ident.toUpperCase();
		}

		return ident;
	}
	
	/**
	 * The user name is copied into the alias only while the alias has no value of its own.
	 */
	private void addTextName() {

		if ( m_AliasModified == false )
			m_TextName.setText(m_UserName.getText());
	}
}
