/*
 * Builds a property page where the user edits a message server's connection settings: message and
 * JNDI hosts, admin, JNDI and JMS ports, a password and an SSL flag. The workbench passes the
 * element in through setElement, and that must happen before createContents, because the form
 * fills itself from that object's properties. Verify listeners filter typing as it happens: port
 * fields take only digits, and password text is uppercased unless it begins with a double quote.
 * performOk copies the fields back, saves the properties and refreshes the server, while
 * performDefaults only refills the fields.
 */
package com.sap.sdb.tools.ui.syncman.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.internal.MsgServer;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.core.runtime.IAdaptable;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class MsgServerPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage 
{
    /**
     * The text widgets are created in createContents and read by performOk and performDefaults, so
     * both of those need the page contents to exist first.
     */
    private Text m_HostText;
    private Text m_JndiHostText;
    private Text m_AdminPortText;
    private Text m_JmsPortText;
    private Text m_JndiPortText;
    private Text m_PasswordText;
    private Button m_UseSSLButton;
    /**
     * Server whose properties the page shows and writes back; set by setElement and dereferenced
     * without a null check in createContents and performOk.
     */
    private MsgServer m_msgServer;
    
	/**
	 * Lays out a one-column page holding a two-column group of label/field pairs, and prefills
	 * each field from the stored property when one is present.
	 */
	protected Control createContents(Composite parent) 
	{
        Composite page = new Composite(parent, SWT.NONE);
        
        GridLayout gridLayout      = new GridLayout();
        gridLayout.numColumns      = 1;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        page.setLayout(gridLayout);

        Group   machineGroup         = new Group(page, SWT.NONE);

        machineGroup.setText("");
      	gridLayout               = new GridLayout();
      	gridLayout.numColumns      = 2;
      	gridLayout.verticalSpacing = 10;
      	gridLayout.horizontalSpacing = 10;
      	machineGroup.setLayout(gridLayout);

      	Label hostLabel = new Label(machineGroup, SWT.NONE);
      	hostLabel.setText(PluginResources.getString("Logon.MsgServer"));
      	GridData gridData = new GridData();
      	gridData.widthHint = 100;
      	hostLabel.setLayoutData(gridData);
      	m_HostText = new Text(machineGroup, SWT.BORDER);
      	// The widget itself caps host names at 64 characters, and this also limits what performOk
      	// can store.
      	m_HostText.setTextLimit(64);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	gridData.widthHint = 100;
      	m_HostText.setLayoutData(gridData);
      	if (m_msgServer.getProperties().getMsgServerHost() != null)
      	{
      		m_HostText.setText(m_msgServer.getProperties().getMsgServerHost());
      	}
        
      	hostLabel = new Label(machineGroup, SWT.NONE);
    	hostLabel.setText(PluginResources.getString("Logon.JndiServer"));
    	m_JndiHostText = new Text(machineGroup, SWT.BORDER);
    	m_JndiHostText.setTextLimit(64);
    	gridData = new GridData(GridData.FILL_HORIZONTAL);
    	gridData.widthHint = 100;
    	m_JndiHostText.setLayoutData(gridData);
    	if (m_msgServer.getProperties().getJndiServerHost() != null)
    	{
    		m_JndiHostText.setText(m_msgServer.getProperties().getJndiServerHost());
    	}
      	
        Label portLabel = new Label(machineGroup, SWT.NONE);
      	portLabel.setText(PluginResources.getString("Logon.AdminPort"));
      	m_AdminPortText = new Text(machineGroup, SWT.BORDER);
      	m_AdminPortText.setTextLimit(16);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_AdminPortText.setLayoutData(gridData);
      	// A null port, or a stored "-1" (compared ignoring case), counts as unset and leaves the
      	// field blank. For example, "-1" shows an empty field and "7220" shows 7220.
      	if (    (      m_msgServer.getProperties().getMsgServerAdminPort() != null )
      		 && (!(m_msgServer.getProperties().getMsgServerAdminPort().equalsIgnoreCase("-1")))
      	   )
      	{
      		m_AdminPortText.setText(m_msgServer.getProperties().getMsgServerAdminPort());
      	}
        // SWT fires Verify before the text changes, so checkPortInput can cancel the whole
        // insertion.
        m_AdminPortText.addListener(SWT.Verify, new Listener() 
        {
			public void handleEvent(Event e) 
			{
		    	checkPortInput(e);
			}       	
        });      
        
        portLabel = new Label(machineGroup, SWT.NONE);
      	portLabel.setText(PluginResources.getString("Logon.JndiPort"));
      	m_JndiPortText = new Text(machineGroup, SWT.BORDER);
      	m_JndiPortText.setTextLimit(16);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_JndiPortText.setLayoutData(gridData);
      	if (    (      m_msgServer.getProperties().getJndiServerPort() != null )
           		&& (!(m_msgServer.getProperties().getJndiServerPort().equalsIgnoreCase("-1")))
           	  )
      	{
      		m_JndiPortText.setText(m_msgServer.getProperties().getJndiServerPort());
      	}
        m_JndiPortText.addListener(SWT.Verify, new Listener() 
        {
			public void handleEvent(Event e) 
			{
		    	checkPortInput(e);
			}       	
        });      

        
        portLabel = new Label(machineGroup, SWT.NONE);
      	portLabel.setText(PluginResources.getString("Logon.JmsPort"));
      	m_JmsPortText = new Text(machineGroup, SWT.BORDER);
      	m_JmsPortText.setTextLimit(16);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_JmsPortText.setLayoutData(gridData);
      	if (    (m_msgServer.getProperties().getMsgServerPort() != null )
      			 && (!(m_msgServer.getProperties().getMsgServerPort().equalsIgnoreCase("-1")))
      		 )
      	{
      		m_JmsPortText.setText(m_msgServer.getProperties().getMsgServerPort());
      	}
      	m_JmsPortText.addListener(SWT.Verify, new Listener() 
        {
			public void handleEvent(Event e) 
			{
		    	checkPortInput(e);
			}       	
        });      
      	
        Label passwordLabel = new Label(machineGroup, SWT.NONE);
      	passwordLabel.setText(PluginResources.getString("Logon.Password"));
      	m_PasswordText = new Text(machineGroup, SWT.BORDER);
      	m_PasswordText.setTextLimit(32);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_PasswordText.setLayoutData(gridData);
      	m_PasswordText.setEchoChar('*');
        // Runs before the edit is applied, so getText still returns the old content. The inserted
        // text is uppercased when the existing content is non-empty and does not start with a
        // double quote, or when the field is empty and the insertion is non-empty and does not
        // start with one. For example, typing abc into an empty field gives ABC. Typing "abc keeps
        // every later keystroke as typed, because the first character is a quote.
        m_PasswordText.addVerifyListener(new VerifyListener()
        {
    		public void verifyText(VerifyEvent e)
    		{
    			if ((
    				(   m_PasswordText.getText() != null
    				 && m_PasswordText.getText().length() > 0
    				 && m_PasswordText.getText().charAt(0) != '"'
    				)
    				    
    				|| (   (   m_PasswordText.getText() == null
    				 		|| m_PasswordText.getText().length() < 1
    						)
    				 	&& e.text.length() > 0
    				 	&& e.text.charAt(0) != '"'
    					)
    					) 
    				)
    			{
    				e.text = e.text.toUpperCase();
    			}
    		}        	
        });
		if (m_msgServer.getProperties().getMsgServerPassWord() != null)
		{
			m_PasswordText.setText(m_msgServer.getProperties().getMsgServerPassWord());
		}
      	        
      	m_UseSSLButton = new Button(machineGroup, SWT.CHECK);
      	m_UseSSLButton.setText(PluginResources.getString("MsgServerPropertiesPage.SSL_Connection"));
		// The box is ticked only when the stored flag equals "1", ignoring case, which matches the
		// "1"/"0" that performOk writes.
		m_UseSSLButton.setSelection(m_msgServer.getProperties().getMsgServerUseSSL().equalsIgnoreCase("1"));
		
		// Runs after the stored values are loaded, so the DefaultHost resource string fills only a
		// host that is missing or empty and never replaces a stored one.
		if (m_HostText.getText() == null || m_HostText.getText().length() < 1)
		{
			m_HostText.setText(PluginResources.getString("DefaultHost"));
		}
		if (m_JndiHostText.getText() == null || m_JndiHostText.getText().length() < 1)
		{
			m_JndiHostText.setText(PluginResources.getString("DefaultHost"));
		}
			
		m_HostText.setFocus();			
		
    	return page;
	}

	/**
	 * Host fields are always written back, even when empty. A port is written only when its field
	 * is non-empty, so clearing a port field keeps the previously stored port.
	 */
	public boolean performOk()
	{
    	m_msgServer.getProperties().setMsgServerHost(m_HostText.getText());
    	m_msgServer.getProperties().setJndiServerHost(m_JndiHostText.getText());
    	String adminPort = m_AdminPortText.getText();
	    if (adminPort != null && adminPort.length() > 0)
	    {
	    	m_msgServer.getProperties().setMsgAdminServerPort(adminPort);
	    }
	    String jmsPort = m_JmsPortText.getText();
	    if (jmsPort != null && jmsPort.length() > 0)
	    {
	    	m_msgServer.getProperties().setMsgServerPort(jmsPort);
	    }
	    String jndiPort = m_JndiPortText.getText();
	    if (jndiPort != null && jndiPort.length() > 0)
	    {
	    	m_msgServer.getProperties().setJndiServerPort(jndiPort);
	    }
	    String password = m_PasswordText.getText();
    	if (password != null || password.length() > 0)
    	{
    		m_msgServer.getProperties().setMsgServerPassWord(password);
    	}
    	m_msgServer.getProperties().setMsgServerUseSSL(m_UseSSLButton.getSelection() ? "1" : "0");
    	try
		{
			m_msgServer.getProperties().saveProperties();
			// Shares the try block with the save, so the refresh runs only when saveProperties
			// does not throw.
			m_msgServer.refresh();
		}
		catch (UM_Exception ex)
		{
			// A failed save is reported to the console and the plugin logger, but the page still
			// closes normally because the method goes on to return super.performOk().
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_2"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_2"), ex);
		}	
	    return super.performOk();
	}
	
	/**
	 * The cast throws ClassCastException for any element that is not a MsgServer.
	 */
	public void setElement(IAdaptable element)
	{
		m_msgServer = (MsgServer)element;
	}

	/**
	 * Refills the fields with the default host and the fixed ports 7220, 7221 and 7222, and clears
	 * the password. The SSL checkbox keeps its state, and nothing is stored until performOk.
	 */
	protected void performDefaults()
	{
	    m_HostText.setText(PluginResources.getString("DefaultHost"));
	    m_JndiHostText.setText(PluginResources.getString("DefaultHost"));
	    m_PasswordText.setText("");  
	    m_AdminPortText.setText("7220");
	    m_JndiPortText.setText("7221");
	    m_JmsPortText.setText("7222");
	}
	
	/**
	 * Cancels the insertion by clearing doit as soon as any character falls outside '0' to '9'. An
	 * empty insertion, such as a deletion, passes because the loop never runs. For example,
	 * pasting "72a0" is rejected as a whole and the field keeps its old text, while "7221" is
	 * accepted.
	 */
	private void checkPortInput(Event e)
	{
		String text = e.text;
		char chars[] = new char[text.length()];
		text.getChars(0, chars.length, chars, 0);
		for (int i = 0; i < chars.length; i++)
		{
			if ('0' > chars[i] || chars[i] > '9')
			{
				e.doit = false;
				return;
			}
		}		
	}
}
