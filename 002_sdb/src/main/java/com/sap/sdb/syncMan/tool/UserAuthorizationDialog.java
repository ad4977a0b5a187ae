/*
 * A JFace dialog that collects database connection details (host, database, user, password and an
 * SSL flag) and can also ask for the password a second time. Constructor values prefill the
 * fields. createDialogArea builds the widgets, and okPressed copies their text back into the
 * fields, keeping the dialog open while the database, user or password is empty or the
 * confirmation differs. Callers read the results through the getters once the dialog has closed.
 * setTitle and setConfirmPassword only take effect if called before the shell and dialog area are
 * created.
 */
package com.sap.sdb.syncMan.tool;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserAuthorizationDialog extends Dialog
{
	private Text m_HostText;
	private Text m_DatabaseText;
	private Text m_UserText;
	private Text m_PasswordText;
	private Text m_PasswordTextConfirm;

	private Button m_UseSSLButton;

	/**
	 * These four strings hold the constructor's prefill values until okPressed replaces them with
	 * the entered text, so after a cancel the getters return the prefill values.
	 */
	private String m_Host = "";
	private String m_Database = "";
	private String m_User = "";
	private String m_Password = "";
	private boolean m_UseSSL;

    /**
     * When true, createDialogArea adds a confirmation field and okPressed compares it with the
     * password; when false, m_PasswordTextConfirm stays null and is never touched.
     */
    private boolean m_confirmPassword;
	
	/**
	 * configureShell reads this when the shell is created, so a later setTitle call does not
	 * change an open dialog.
	 */
	private String _title = Resources.getString("Connect_to_Database");
	
	public UserAuthorizationDialog() {
		// A null parent shell gives the dialog no owning window.
		super((Shell)null);
        m_confirmPassword = false;
	}
	
	/**
	 * Null host, database or password values leave those fields empty; a null or empty user is
	 * replaced by the DefaultUser resource when the dialog area is built.
	 */
	public UserAuthorizationDialog (String server, String database, String user, String password, boolean useSSL)
	{
		super((Shell)null);
		
		m_Host = server;
		m_Database = database;
		m_User = user;
		m_Password = password;
		m_UseSSL = useSSL;

        m_confirmPassword = false;
	}
	
	public void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		 		
		shell.setText(_title);
		shell.setImage(Resources.getImage("connect"));

	}
	
	/**
	 * Only delegates, so the standard button bar is used unchanged.
	 */
	protected Control createButtonBar(Composite parent) 
	{
		return super.createButtonBar(parent);
	}

	protected Control createDialogArea(Composite parent) 
	{
		Label label;
		GridLayout gridLayout;
		GridData gridData;
		Group machineGroup;
		
		// The page is a single column holding two groups, each laid out as label/field pairs in
		// two columns.
		Composite page = new Composite(parent, SWT.NONE);
		
		gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		page.setLayout(gridLayout);
		
		machineGroup = new Group(page, SWT.NONE);
		machineGroup.setText("");
		
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		machineGroup.setLayout(gridLayout);
	
		label = new Label(machineGroup, SWT.NONE);
		label.setText(Resources.getString("Logon.Server"));
		
		gridData = new GridData();
		gridData.widthHint = 100;
		label.setLayoutData(gridData);
		
		m_HostText = new Text(machineGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 100;
		m_HostText.setLayoutData(gridData);				
		if (m_Host != null) 
		{
			 m_HostText.setText(m_Host);
		}

		
		label = new Label(machineGroup, SWT.NONE);
		label.setText(Resources.getString("Logon.Database"));

		m_DatabaseText = new Text(machineGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		m_DatabaseText.setLayoutData(gridData);	
		if (m_Database != null) 
		{
			 m_DatabaseText.setText(m_Database);
		}

		
		Group accountGroup = new Group(page, SWT.NONE);
		accountGroup.setText("");
		
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		accountGroup.setLayout(gridLayout);
		
		label = new Label(accountGroup, SWT.NONE);
		label.setText(Resources.getString("Logon.User"));
		gridData = new GridData();
		gridData.widthHint = 100;
		label.setLayoutData(gridData);					

		m_UserText = new Text(accountGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 100;
		m_UserText.setLayoutData(gridData);				
		// An empty user field is never shown; it falls back to the default user, which is also
		// stored back into m_User.
		if (m_User == null || m_User.length() < 1) 
		{
			m_User = Resources.getString("DefaultUser");
		}
		m_UserText.setText(m_User);

		label = new Label(accountGroup, SWT.NONE);
		label.setText(Resources.getString("Logon.Password"));

		m_PasswordText = new Text(accountGroup, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		m_PasswordText.setLayoutData(gridData);	
		m_PasswordText.setEchoChar('*');

		// Upper-cases inserted text unless the field already starts with a double quote, or is
		// empty and the insertion starts with one. For example, typing abc into an empty field
		// gives ABC, while typing "abc keeps its case because the first character is a quote.
		// Deletions insert no text, so nothing changes for them.
		m_PasswordText.addVerifyListener(new VerifyListener() 
		{
			public void verifyText(VerifyEvent e) 
			{
				//if first character is double quote keep user input as it is
				if ( (m_PasswordText.getText() != null && m_PasswordText.getText().length() > 0 && m_PasswordText.getText().charAt(0) != '"') ||
					 ((m_PasswordText.getText() == null || m_PasswordText.getText().length() < 1) && e.text.length() > 0 && e.text.charAt(0) != '"') )
				{
					e.text = e.text.toUpperCase();
				}
			}
		});
		if (m_Password != null) 
		{
			m_PasswordText.setText(m_Password);
		}
		m_PasswordText.setFocus();

        // Built only when setConfirmPassword(true) was called before the dialog area was created.
        if (m_confirmPassword)
        {
            label = new Label(accountGroup, SWT.NONE);
            label.setText("Confirm Password");

            m_PasswordTextConfirm = new Text(accountGroup, SWT.BORDER);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            m_PasswordTextConfirm.setLayoutData(gridData);
            m_PasswordTextConfirm.setEchoChar('*');
            m_PasswordTextConfirm.addVerifyListener(new VerifyListener()
            {
                public void verifyText(VerifyEvent e)
                {
                    //if first character is double quote keep user input as it is
                    if ( (m_PasswordTextConfirm.getText() != null && m_PasswordTextConfirm.getText().length() > 0 && m_PasswordTextConfirm.getText().charAt(0) != '"') ||
                         ((m_PasswordTextConfirm.getText() == null || m_PasswordTextConfirm.getText().length() < 1) && e.text.length() > 0 && e.text.charAt(0) != '"') )
                    {
                        e.text = e.text.toUpperCase();
                    }
                }
            });
            m_PasswordTextConfirm.setText(m_Password);
        }
		
		// This listener is added after the user text was set, so the prefilled user name is not
		// passed through it.
		m_UserText.addVerifyListener(new VerifyListener() 
		{
			public void verifyText(VerifyEvent e) 
			{
				//if first character is double quote keep user input as it is
				if ( (m_UserText.getText() != null && m_UserText.getText().length() > 0 && m_UserText.getText().charAt(0) != '"') ||
					 ((m_UserText.getText() == null || m_UserText.getText().length() < 1) && e.text.length() > 0 && e.text.charAt(0) != '"') )
				{					
					e.text = e.text.toUpperCase(); 
				}
			}
		});
		
		// In the two-column grid the checkbox starts a new row in the first column.
		m_UseSSLButton = new Button(accountGroup, SWT.CHECK);
		m_UseSSLButton.setText("SSL Connection");
		m_UseSSLButton.setSelection(m_UseSSL);
		
		// This is the last setFocus call, so focus ends on the host field.
		m_HostText.setFocus();
		
		return page;
	}


	/**
	 * Checks run in order: database, then user, then password, then confirmation. The first
	 * failing check moves focus to its field and returns, so the dialog stays open. Fields read
	 * before that point keep their new values. An empty host is accepted.
	 */
	protected void okPressed() 
	{			
		m_Host = m_HostText.getText();

		m_Database = m_DatabaseText.getText();

		if (m_Database == null || m_Database.length() < 1) 
		{				
			m_DatabaseText.setFocus();
			return;
		}
		
		m_User = m_UserText.getText();

		if (m_User == null || m_User.length() < 1) 
		{
			m_UserText.setFocus();
			return;
		}
		
		m_Password = m_PasswordText.getText();
		
		if (m_Password == null || m_Password.length() < 1) 
		{
			m_PasswordText.setFocus();
			return;
		}

        // On a mismatch both password fields are cleared, so the user retypes both.
        if (m_confirmPassword == true && !m_Password.equals(m_PasswordTextConfirm.getText()))
        {
            MessageDialog.openError(getShell(), Resources.getString("General.Error"), Resources.getString("Password_mismatch"));
            m_PasswordText.setText("");
            m_PasswordTextConfirm.setText("");
            m_PasswordText.setFocus();
            return;
        }

		// The SSL flag is stored only once every check has passed.
		m_UseSSL = m_UseSSLButton.getSelection();

		// The user has entered valid values and wants to login
		super.okPressed();
	}

	/**
	 * @return Returns the host.
	 */
	public String getHost() 
	{
		return m_Host;
	}
	
	/**
	 * @return Returns the database.
	 */
	public String getDatabase() 
	{
		return m_Database;
	}
	
	public boolean getUseSSL()
	{
		return m_UseSSL;
	}

	/**
	 * @return Returns the user.
	 */
	public String getUser() 
	{
		return m_User;
	}
	
	/**
	 * @return Returns the password.
	 */
	public String getPassword() 
	{
		return m_Password;
	}
	
	/**
	 * Has to be called before the dialog opens, because the title is applied in configureShell.
	 */
	public void setTitle(String title) {
		_title = title;
	}

    /**
     * Has to be called before the dialog area is created, or the confirmation field is not built.
     */
    public void setConfirmPassword (boolean confirmPassword)
    {
        m_confirmPassword = confirmPassword;
    }
}
