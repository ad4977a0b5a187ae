/*
 * Asks for the host, port, password and SSL choice for a message server connection. Constructor
 * values prefill the fields: a port of -1 leaves the port empty, and an empty host gets the
 * default host from Resources. OK copies the fields back and closes only when the port and the
 * password are non-empty. The getters read those copies after the dialog is closed. The port field
 * takes only digits, and password input is upper-cased unless the password begins with a double
 * quote.
 */
package com.sap.sdb.tools.ui.syncman.dialogs;

import com.sap.sdb.syncMan.tool.Resources;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking for the host, port and password of a message server
 */
public class MSConnectDialog extends Dialog 
{
	/**
	 * These widgets exist only after createDialogArea has run.
	 */
	private Text		m_HostText;
	private Text		m_PortText;
	private Text		m_PasswordText;
    private Button      m_UseSSLButton;
	
	/**
	 * These hold the constructor values until OK is pressed, then the field contents.
	 */
	private String		m_Host = "";
	private String		m_Port = "";
	private String		m_Password = "";
	/**
	 * The constructor takes no SSL value, so the checkbox always starts unchecked.
	 */
	private boolean		m_UseSSL = false;
	
	/**
	 * The port is kept as text; -1 later means "no port", e.g. a port of -1 shows an empty port
	 * field.
	 */
	public MSConnectDialog(Shell parentShell, String host, int port, String password) 
	{
		super(parentShell);
		m_Host = host;
		m_Port = Integer.toString(port);
		m_Password = password;
	}

	/*
	 * @see Dialog#configureShell(Shell)
	 */
	public void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		shell.setText("Connect to Message Server");
		shell.setImage(Resources.getImage ( "connect" ) );
	}

	/**
	 * Override this method to create custom buttons
	 * 
	 * @see Dialog#createButtonBar(Composite))
	 */
	protected Control createButtonBar(Composite parent) 
	{
		// Returns the standard button bar unchanged.
		Control ctrl = super.createButtonBar(parent);
		return ctrl;
	}

	protected Control createDialogArea(Composite parent) 
	{
		Composite page = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;

		page.setLayout(gridLayout);

		// The group has an empty caption, and its two-column grid pairs each label with its input.
		Group machineGroup = new Group(page, SWT.NONE);
		machineGroup.setText("");
		
		gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;

		machineGroup.setLayout(gridLayout);
		
		// Host
		Label hostLabel = new Label(machineGroup, SWT.NONE);
		hostLabel.setText(Resources.getString("Logon.Server"));
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		hostLabel.setLayoutData(gridData);

		m_HostText = new Text(machineGroup, SWT.BORDER);
		m_HostText.setTextLimit(64);
		gridData = new GridData( GridData.FILL_HORIZONTAL );
		gridData.widthHint = 100;
		m_HostText.setLayoutData( gridData );
		if (m_Host != null)
		{			
			m_HostText.setText(m_Host);
		}
		
		// Port
		Label PortLabel = new Label(machineGroup, SWT.NONE);
		PortLabel.setText(Resources.getString("Logon.Port"));

		m_PortText = new Text(machineGroup, SWT.BORDER);
		m_PortText.setTextLimit(8);
		gridData = new GridData( GridData.FILL_HORIZONTAL );
		m_PortText.setLayoutData( gridData );
		if (m_Port != null && ! m_Port.equalsIgnoreCase("-1") )
		{			
			m_PortText.setText(m_Port);
		}
		// only digits are accepted for the port
		m_PortText.addListener(SWT.Verify, new Listener(){
            // Checks every inserted character; a single non-digit rejects the whole insertion, so
            // pasting "32a" inserts nothing. Deletions carry empty text and always pass.
            public void handleEvent(Event e) 
            {
               String text = e.text;
               char[] chars = new char[text.length()];
               text.getChars(0, chars.length, chars, 0);
               for (int i = 0; i < chars.length; i++) 
               {
                	if (!('0' <= chars[i] && chars[i] <= '9')) 
                	{
                		e.doit = false;
                      return;
                   }
                 }
            }
         });
		
		// Password
		Label passwordLabel = new Label(machineGroup, SWT.NONE);
		passwordLabel.setText(Resources.getString("Logon.Password"));
		
		m_PasswordText = new Text(machineGroup, SWT.BORDER);
		m_PasswordText.setTextLimit(32);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		m_PasswordText.setLayoutData(gridData);
		m_PasswordText.setEchoChar('*');
		// upper-case the input unless the password starts with a double quote
		m_PasswordText.addVerifyListener(new VerifyListener()
		{
			public void verifyText(VerifyEvent e) 
			{
				// Upper-cases when the field already holds text not starting with '"', or when it
				// is empty and the inserted text starts with something other than '"'. Typing
				// secret gives SECRET, while typing "secret is kept as typed. The prefill below
				// also goes through this listener.
				if ((m_PasswordText.getText() != null	&&	m_PasswordText.getText().length() > 0	&&	m_PasswordText.getText().charAt(0) != '"') 
					||	((m_PasswordText.getText() == null || m_PasswordText.getText().length() < 1) && e.text.length() > 0 && e.text.charAt(0) != '"')) 
				{
					e.text = e.text.toUpperCase();
				}
			}
		});
		
		if (m_Password != null)
		{
			m_PasswordText.setText(m_Password);
		}
        
		// Use SSL
		m_UseSSLButton = new Button(machineGroup, SWT.CHECK);
		m_UseSSLButton.setText("SSL Connection");
		m_UseSSLButton.setSelection(m_UseSSL);

		// Initial focus
		if (m_HostText.getText() == null || m_HostText.getText().length() < 1)
		{
			m_HostText.setText(Resources.getString("DefaultHost"));
		}
		m_HostText.setFocus();

		return page;
	}
	
	/*
	 * (non-Jsdoc)
	 * 
	 * @see Dialog#okPressed()
	 * 
	 */
	protected void okPressed() 
	{	
		// Host and port are stored before the checks, so they change even when OK is refused. A
		// missing port or password moves the focus to that field and keeps the dialog open.
		m_Host = m_HostText.getText();
		m_Port = m_PortText.getText();
		if (m_Port == null || m_Port.length()<1)
		{
			m_PortText.setFocus();
			return;
		}

		m_Password = m_PasswordText.getText();
		if (m_Password == null || m_Password.length()<1)
		{
			m_PasswordText.setFocus();
			return;
		}
        
        m_UseSSL = m_UseSSLButton.getSelection();
		
		super.okPressed();
	}
    
	public String getHost()
	{
		return m_Host;
	}
	
	/**
	 * Parses the stored port text. After an accepted OK it holds only digits; after Cancel it is
	 * the constructor's port.
	 */
	public int getPort()
	{
		return Integer.parseInt(m_Port);
	}

	public String getPassword()
	{
		return m_Password;
	}
    
    /**
     * True only after OK was accepted with the box checked.
     */
    public boolean useSSL()
    {
        return m_UseSSL;
    }
}
