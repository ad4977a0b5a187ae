/*
 * Builds a property page for a synchronization folder that edits the connection settings of the
 * folder's message server: hosts, admin, JNDI and JMS ports, a password and an SSL flag.
 * setElement must supply the folder before createContents, and both createContents and performOk
 * reach the settings through the folder's message server each time they run. Port fields accept
 * only digits, and password input is uppercased unless it starts with a double quote. performOk
 * saves the edited properties but does not refresh the server, and performDefaults resets the
 * fields, including the SSL box, without saving.
 */
package com.sap.sdb.tools.ui.syncman.properties;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.internal.Synchronization;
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

public class SyncFolderPropertiesPage extends PropertyPage implements IWorkbenchPropertyPage 
{
    private Text m_MsgHost;
    private Text m_JndiHostText;
    private Text m_AdminPortText;
    private Text m_JmsPortText;
    private Text m_JndiPortText;
    private Text m_PasswordText;
    private Button m_UseSSLButton;
    /**
     * Folder supplied by setElement; createContents and performOk both dereference it, so it must
     * be set before either runs.
     */
    private Synchronization m_syncFolder;
    
	protected Control createContents(Composite parent) 
	{
        // The properties object is fetched once and shared by every prefill step below; performOk
        // fetches it again from the folder rather than keeping this reference.
        MsgServerProperties msgServerProps = m_syncFolder.getMsgServer().getProperties();


        Composite page = new Composite(parent, SWT.NONE);
        
        GridLayout gridLayout      = new GridLayout();
        gridLayout.numColumns      = 1;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        
        page.setLayout(gridLayout);

        Group   msgServerGroup         = new Group(page, SWT.NONE);
        msgServerGroup.setText(PluginResources.getString("SyncFolderPropertiesPage.Message_Server"));
      	gridLayout             		 = new GridLayout();
      	gridLayout.numColumns      = 2;
      	gridLayout.verticalSpacing = 10;
      	gridLayout.horizontalSpacing = 10;
      	msgServerGroup.setLayout(gridLayout);
      	
      	Label hostLabel = new Label(msgServerGroup, SWT.NONE);
      	hostLabel.setText(PluginResources.getString("Logon.MsgServer"));
      	GridData gridData = new GridData();
      	gridData.widthHint = 100;
      	hostLabel.setLayoutData(gridData);
      	m_MsgHost = new Text(msgServerGroup, SWT.BORDER);
      	m_MsgHost.setTextLimit(64);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	gridData.widthHint = 100;
      	m_MsgHost.setLayoutData(gridData);
      	if (msgServerProps.getMsgServerHost() != null)
      	{
      		m_MsgHost.setText(msgServerProps.getMsgServerHost());
      	}
      	
      	hostLabel = new Label(msgServerGroup, SWT.NONE);
      	hostLabel.setText(PluginResources.getString("Logon.JndiServer"));
      	m_JndiHostText = new Text(msgServerGroup, SWT.BORDER);
      	m_JndiHostText.setTextLimit(64);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	gridData.widthHint = 100;
      	m_JndiHostText.setLayoutData(gridData);
      	if (msgServerProps.getJndiServerHost() != null)
      	{
      		m_JndiHostText.setText(msgServerProps.getJndiServerHost());
      	}
        
        Label portLabel = new Label(msgServerGroup, SWT.NONE);
      	portLabel.setText(PluginResources.getString("Logon.AdminPort"));
      	m_AdminPortText = new Text(msgServerGroup, SWT.BORDER);
      	// The admin port field is capped at 8 characters, while the JNDI and JMS port fields below
      	// allow 16.
      	m_AdminPortText.setTextLimit(8);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_AdminPortText.setLayoutData(gridData);
      	// Null or "-1" (ignoring case) leaves the admin port field empty, so an unset port never
      	// appears as -1 in the form.
      	if (    (msgServerProps.getMsgServerAdminPort() != null)
      		 && (!(msgServerProps.getMsgServerAdminPort().equalsIgnoreCase("-1")))
      		)
      	{
      		m_AdminPortText.setText(msgServerProps.getMsgServerAdminPort());
      	}
        // Each port field routes SWT.Verify to checkPortInput, so non-digit insertions are
        // cancelled before they reach the widget.
        m_AdminPortText.addListener(SWT.Verify, new Listener() 
        {
			public void handleEvent(Event e) 
			{
		    	checkPortInput(e);
			}       	
        });      
        
        portLabel = new Label(msgServerGroup, SWT.NONE);
      	portLabel.setText(PluginResources.getString("Logon.JndiPort"));
      	m_JndiPortText = new Text(msgServerGroup, SWT.BORDER);
      	m_JndiPortText.setTextLimit(16);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_JndiPortText.setLayoutData(gridData);
  		if (    (msgServerProps.getJndiServerPort() != null )
  				&& (!(msgServerProps.getJndiServerPort().equalsIgnoreCase("-1")))
  			)
  		{
  			m_JndiPortText.setText(msgServerProps.getJndiServerPort());
  		}
        m_JndiPortText.addListener(SWT.Verify, new Listener() 
        {
			public void handleEvent(Event e) 
			{
		    	checkPortInput(e);
			}       	
        });      

        
        portLabel = new Label(msgServerGroup, SWT.NONE);
      	portLabel.setText(PluginResources.getString("Logon.JmsPort"));
      	m_JmsPortText = new Text(msgServerGroup, SWT.BORDER);
      	m_JmsPortText.setTextLimit(16);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_JmsPortText.setLayoutData(gridData);
      	if (    (msgServerProps.getMsgServerPort() != null )
      			 && (!(msgServerProps.getMsgServerPort().equalsIgnoreCase("-1")))
      		 )
      	{
      		m_JmsPortText.setText(msgServerProps.getMsgServerPort());
      	}
      	m_JmsPortText.addListener(SWT.Verify, new Listener() 
        {
			public void handleEvent(Event e) 
			{
		    	checkPortInput(e);
			}       	
        });          	
      	
        Label passwordLabel = new Label(msgServerGroup, SWT.NONE);
      	passwordLabel.setText(PluginResources.getString("Logon.Password"));
      	m_PasswordText = new Text(msgServerGroup, SWT.BORDER);
      	m_PasswordText.setTextLimit(32);
      	gridData = new GridData(GridData.FILL_HORIZONTAL);
      	m_PasswordText.setLayoutData(gridData);
      	m_PasswordText.setEchoChar('*');
        // getText returns the content as it was before this edit. Uppercasing applies when the
        // existing text is non-empty and does not start with a double quote, or when the field is
        // empty and the new text is non-empty and does not start with one. Entering secret into an
        // empty field yields SECRET, while "secret stays lowercase, as does anything typed after
        // that opening quote.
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
		if (msgServerProps.getMsgServerPassWord() != null)
		{
			m_PasswordText.setText(msgServerProps.getMsgServerPassWord());
		}
		m_UseSSLButton = new Button(msgServerGroup, SWT.CHECK);
		m_UseSSLButton.setText(PluginResources.getString("SyncFolderPropertiesPage.SSL_Connection"));
		// The SSL flag is null-checked before comparison; with no stored flag the checkbox keeps
		// its initial unticked state.
		if (msgServerProps.getMsgServerUseSSL() != null)
		{
			m_UseSSLButton.setSelection(msgServerProps.getMsgServerUseSSL().equalsIgnoreCase("1"));
		}
		
		// These fallbacks run only after the stored hosts are loaded, so DefaultHost fills a host
		// only when it is missing or empty.
		if (m_MsgHost.getText() == null || m_MsgHost.getText().length() < 1)
		{
			m_MsgHost.setText(PluginResources.getString("DefaultHost"));
		}
		if (m_JndiHostText.getText() == null || m_JndiHostText.getText().length() < 1)
		{
			m_JndiHostText.setText(PluginResources.getString("DefaultHost"));
		}

		m_MsgHost.setFocus();			
		
    	return page;
	}

	/**
	 * Copies the widgets into the message server properties and saves them. An empty port field is
	 * skipped, so the stored port survives, but the hosts are written even when blank.
	 */
	public boolean performOk()
	{
		MsgServerProperties msgServerProps = m_syncFolder.getMsgServer().getProperties();
    	msgServerProps.setMsgServerHost(m_MsgHost.getText());
    	msgServerProps.setJndiServerHost(m_JndiHostText.getText());
        String port = m_AdminPortText.getText();
	    if (port != null && port.length() > 0)
	    {
	    	msgServerProps.setMsgAdminServerPort(port);
	    }
        String jmsPort = m_JmsPortText.getText();
	    if (jmsPort != null && jmsPort.length() > 0)
	    {
	    	msgServerProps.setMsgServerPort(jmsPort);
	    }
        String jndiPort = m_JndiPortText.getText();
	    if (jndiPort != null && jndiPort.length() > 0)
	    {
	    	msgServerProps.setJndiServerPort(jndiPort);
	    }
    	String password = m_PasswordText.getText();
    	if (password != null || password.length() > 0)
    	{
    		msgServerProps.setMsgServerPassWord(password);
    	}
    	// The checkbox is stored as "1" or "0", the same encoding createContents reads back.
    	msgServerProps.setMsgServerUseSSL(m_UseSSLButton.getSelection() ? "1" : "0");
    	try
		{
			msgServerProps.saveProperties();
		}
		catch (UM_Exception ex)
		{
			// Save failures are logged to the console and the plugin logger only; the method still
			// returns super.performOk(), so the dialog accepts the change.
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_2"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_2"), ex);
		}	
	    return super.performOk();
	}
	
	public void setElement(IAdaptable element)
	{
		// The cast throws ClassCastException when the element is not a Synchronization.
		m_syncFolder = (Synchronization)element;
	}

	/**
	 * Fills in the default host, the fixed ports 7220, 7221 and 7222, an empty password and an
	 * unticked SSL box; nothing is persisted until performOk.
	 */
	protected void performDefaults()
	{
	    m_MsgHost.setText(PluginResources.getString("DefaultHost"));
	    m_JndiHostText.setText(PluginResources.getString("DefaultHost"));
	    m_PasswordText.setText("");  
	    m_AdminPortText.setText("7220");
	    m_JndiPortText.setText("7221");
	    m_JmsPortText.setText("7222");
	    m_UseSSLButton.setSelection(false);
	}
	
	/**
	 * Sets doit to false at the first character outside '0' to '9', which rejects the entire
	 * insertion. An empty string, as sent for a deletion, is allowed. For example, typing 7 is
	 * accepted and pasting 7x is refused.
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
