/*
 * Collects the server, the database name and, for a remote server, the login name and password
 * needed to create a database, and checks them before the wizard moves on. Each edit marks its
 * field as touched and re-runs setPage, which shows an error only for touched empty fields but
 * keeps the page incomplete until the needed fields are filled. Pressing Next calls
 * prepareForNextPage, which writes the values into the wizard's shared properties. It then runs
 * the logon check, the installation enumeration and the database enumeration through the shared
 * action, and refuses to advance on a failure, when there is no installation, or when the name
 * already exists.
 */
package com.sap.sdb.tools.ui.dbm.wizards.createdatabase;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.dbm.util.StatusValues;
import com.sap.sdb.tools.ui.dbm.DBMUIMessages;
import com.sap.sdb.tools.ui.dbm.Logger;
import com.sap.sdb.tools.ui.dbm.widgets.TextInput;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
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

public class CreateDatabaseNamePage extends CreateDatabasePage
{
	private static final boolean   LOCAL_COMMUNICATION = true;
	
    private TextInput 	textServer;
    private TextInput 	textDatabase;
    
	private Label	labelOS;     	
	private Label	labelOSUser;
	private TextInput 	textOSUser;
	private Label	labelOSPassword;
	private TextInput 	textOSPassword;
    
	/**
	 * Set while initPage fills the fields, so the resulting modify events neither mark fields as
	 * touched nor re-run setPage.
	 */
	private boolean noEvents;
	
    /**
     * Each input control stores its touched flag as widget data under this key: VAL_ON once the
     * user has edited it, VAL_OFF otherwise. A control with no data counts as untouched.
     */
    private static final String KEY_VALIDATE		=	"VALIDATE";
    private static final String VAL_OFF				=	"0";
    private static final String VAL_ON				=	"1";

    
    public  CreateDatabaseNamePage(String pageName)
    {
        super(pageName);

        setTitle(DBMUIMessages.getString("CreateDatabase.Name.Title.text"));
        setDescription(DBMUIMessages.getString("CreateDatabase.Name.Description.text"));
    }

    protected void createPageContent(Composite parent)
    {
    	GridLayout          gl;
        GridData          	gd;

        // Two-column grid of labels and inputs; full-width labels span both columns, and an empty
        // spanning label leaves a gap before the login section.
        gl = new GridLayout();
        gl.numColumns = 2;
        parent.setLayout(gl);
        
	    Label labelDB = new Label(parent, SWT.NONE);
		labelDB.setText("Create Database:");
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		labelDB.setLayoutData(gd);   

	    Label labelServer = new Label(parent, SWT.NONE);
		labelServer.setText("Database Server:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;		
		labelServer.setLayoutData(gd);   
        
	    textServer = new TextInput(parent, SWT.BORDER, "");
	    gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;		
	    textServer.setLayoutData(gd);
	    textServer.addModifyListener(
                new ModifyListener()
                {
                    public void modifyText(ModifyEvent e)
                    {
                    	handleModifyControl(textServer);
                    }
                }
        );
	    

	    Label labelDatabase = new Label(parent, SWT.NONE);
	    labelDatabase.setText("Database Name:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
	    labelDatabase.setLayoutData(gd);
        
	    textDatabase = new TextInput(parent, SWT.BORDER, "");
	    // Names are limited to 8 characters; together with the verify listener below, this bounds
	    // what can be typed or pasted.
	    textDatabase.getControl().setTextLimit(8);
	    gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
	    gd.widthHint = 144;	
	    textDatabase.setLayoutData(gd);
	    textDatabase.addModifyListener(
                new ModifyListener()
                {
                    public void modifyText(ModifyEvent e)
                    {
                    	handleModifyControl(textDatabase);
                    }
                }
        );
	    textDatabase.addVerifyListener(
                new VerifyListener()
                {
                    public void verifyText(VerifyEvent e)
                    {
                    	// A typed character outside 7-bit ASCII is rejected. For pasted text
                    	// e.character is 0, so these single-character checks pass and
                    	// isValidNameText does the work.
                    	if (e.character > 0x7f)
                    	{
                    		e.doit = false;
                    		return;
                    	}
                    	
                    	if (e.character == ' ' ||
                    		e.character == '/' || e.character == '\\' ||
                    		e.character == ':' || e.character == '*' ||
                    		e.character == '?' || e.character == '"' ||
                    		e.character == '<' || e.character == '>' ||
                    		e.character == '|')
                    	{
                    		e.doit = false;
                    		return;
                    	}

                    	// A dot, underscore or hyphen cannot start the name, and e.start is the
                    	// insertion offset. So typing '-' into an empty field is refused, while
                    	// typing '-' after 'A' is accepted.
                    	if (e.start == 0 && (e.character == '.' || e.character == '_' || e.character == '-'))
                    	{
                    		e.doit = false;
                    		return;
                    	}
                    	
                    	// Pasted text arrives with e.character == 0, so every inserted character
                    	// is checked as well.
                    	if (!isValidNameText(e.text, e.start))
                    	{
                    		e.doit = false;
                    		return;
                    	}
                    	
                    	// Accepted text is upper-cased in place, so typing 'mydb' ends up as
                    	// 'MYDB' in the field.
                    	e.text = checkDatabaseName(e.text);
                    }
                }
        );
 
	    Label labelSeperator = new Label(parent, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;		
		labelSeperator.setLayoutData(gd); 
	    
	    labelOS = new Label(parent, SWT.NONE);
		labelOS.setText("Login Information for Server:");
		gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;	
		labelOS.setLayoutData(gd);   
	    
	    labelOSUser = new Label(parent, SWT.NONE);
		labelOSUser.setText("Login Name:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelOSUser.setLayoutData(gd);
			    
		textOSUser = new TextInput(parent, SWT.BORDER, "");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;	
		textOSUser.setLayoutData(gd);
		textOSUser.addModifyListener(
	                new ModifyListener()
	                {
	                    public void modifyText(ModifyEvent e)
	                    {
	                    	handleModifyControl(textOSUser);
	                    }
	                }
	        );
		    
		labelOSPassword = new Label(parent, SWT.NONE);
		labelOSPassword.setText("Password:");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.horizontalIndent = 16;
		labelOSPassword.setLayoutData(gd);
	    
		textOSPassword = new TextInput(parent, SWT.BORDER | SWT.PASSWORD, "");
		gd = new GridData(SWT.BEGINNING, SWT.NONE, false, false);
		gd.widthHint = 144;	
		textOSPassword.setLayoutData(gd);
		textOSPassword.addModifyListener(
	                new ModifyListener()
	                {
	                    public void modifyText(ModifyEvent e)
	                    {
	                    	handleModifyControl(textOSPassword);
	                    }
	                }
	        );
		
		// Starts incomplete; setPage decides completeness once the page is shown.
		setPageComplete(false);
     }

    
    public void setVisible(boolean visible)
    {
        if  (visible)
        {
            // Fields are filled from the shared properties only the first time the page is shown,
            // so text typed here survives going forward and coming back.
            if  (pageInitialized == false)
                initPage();

            // Focus is deferred with asyncExec so that it runs after super.setVisible below has
            // made the page visible.
            getShell().getDisplay().asyncExec(
                    new Runnable()
                    {
                        public void run()
                        {
                            textDatabase.setFocus();
                        }
                    }
            );

            // Errors and completeness are re-evaluated every time the page is shown.
            setPage();
        }

        super.setVisible(visible);
    }

    
    public boolean handelBackPressed()
    {
        // nothing to do
    	
        return true;
    }

    
    public boolean handelNextPressed()
    {
        // Returns the result of prepareForNextPage, which is false when any check fails.
        return prepareForNextPage();
    }
    

    private void initPage()
    {
        noEvents = true;
        
        // The server field shows CorePlugin's host label. The login fields stay empty for a local
        // server and otherwise show the stored credentials.
        textServer.setText(CorePlugin.getHostLabel(getDMCreateDatabaseProperties().getServerName()));
        textDatabase.setText(getDMCreateDatabaseProperties().getDatabaseName());

		if  (CorePlugin.isLocalHost(getDMCreateDatabaseProperties().getServerName()))
		{
			textOSUser.setText("");
			textOSPassword.setText("");
		}
		else
		{
		    textOSUser.setText(getDMCreateDatabaseProperties().getServerLoginName());
		    textOSPassword.setText(getDMCreateDatabaseProperties().getServerPassword());
		}
		
        // Cleared only after every setText call, so none of them flagged a field as touched.
        noEvents = false;
        
        pageInitialized = true;
    }
    

    private void setPage()
    {
    	// Skipped while initPage is writing the fields; setVisible calls setPage again after
    	// initialisation.
    	if (noEvents)
    		return;
    	
		String database = textDatabase.getText().trim();
		String server = textServer.getText().trim();
		String osUser = textOSUser.getText().trim();
		String osPassword = textOSPassword.getText().trim();
		
		// check needed fields
		if (isValidate(textDatabase))
		{
			if (database.length() == 0 )
			{
				setErrorMessage(DBMUIMessages.getString("CreateDatabase.Name.NoDB.error"));
				setPageComplete(false);
				return;
			}		
		}
		
		// A blank server, '<Local>' in any case, or a local host name counts as local. The login
		// fields then become read-only and are not checked.
		if (server.length() == 0 || server.equalsIgnoreCase("<Local>") || CorePlugin.isLocalHost(server))
		{
		    textOSUser.setEditable(false);
			textOSPassword.setEditable(false);
		}
		else
		{
		    textOSUser.setEditable(true);
			textOSPassword.setEditable(true);
			
            // Example: server 'dbhost', login 'admin' typed, password never touched. No password
            // error is shown, but the completeness rule below still leaves the page incomplete.
            if (isValidate(textOSUser))
			{
				if (osUser.length() == 0 )
				{
					setErrorMessage(DBMUIMessages.getString("CreateDatabase.Name.NoOSUser.error"));
					setPageComplete(false);
					return;
				}
			}

            if (isValidate(textOSPassword))
			{
				if (osPassword.length() == 0)
				{
					setErrorMessage(DBMUIMessages.getString("CreateDatabase.Name.NoOSPassword.error"));
					setPageComplete(false);
					return;
				}
			}
		}

		// page seems to be ok
		setErrorMessage(null);

		// Completeness ignores the touched flags. It needs a database name, plus a non-blank login
		// name and password when the server is remote.
		boolean pageComplete = false;
		if (database.length() > 0)
		{
			if (server.length() == 0 || server.equalsIgnoreCase("<Local>") || CorePlugin.isLocalHost(server))
			{
				pageComplete = true;
			}
			else
			{
				if (osUser.length() > 0 && osPassword.length() > 0)
					pageComplete = true;
			}
		}
		
		setPageComplete(pageComplete);
    }
    
 
    private boolean isValidate(Control control)
    {
    	// True only when the stored flag equals VAL_ON; missing data means false.
    	String validate = (String)control.getData(KEY_VALIDATE);
    	if (validate != null)
    		return validate.equalsIgnoreCase(VAL_ON);
    	
    	return false;
    }

    private void setValidate(Control control, boolean validate)
    {
    	if (validate)
    		control.setData(KEY_VALIDATE, VAL_ON);
    	else
    		control.setData(KEY_VALIDATE, VAL_OFF);
    }

    /**
     * Shared by all four modify listeners: marks the edited control as touched, then re-validates
     * the whole page.
     */
    private void handleModifyControl(Control control)
    {
    	if (noEvents)
    		return;
    	
    	setValidate(control, true);
    	setPage();
    }
    
    
    protected String checkDatabaseName(String text)
    {
        // Null and empty text are returned unchanged; anything else is upper-cased.
        if  (text != null && text.length() > 0)
        	return text.toUpperCase();

        return text;
    }
    
    /**
     * Checks every inserted character against the same rules as the typed-character checks. start
     * + i is the final offset of character i, so only a character landing at offset 0 is checked
     * for a leading '.', '_' or '-'. Pasting 'a.b' at offset 0 passes and '.ab' fails. Null text
     * is accepted.
     */
    private boolean isValidNameText(String text, int start)
    {
        if  (text == null)
            return true;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c > 0x7f || " /\\:*?\"<>|".indexOf(c) >= 0)
                return false;
            if (start + i == 0 && (c == '.' || c == '_' || c == '-'))
                return false;
        }
        return true;
    }
      
    
    private boolean prepareForNextPage()
    {
		String server = textServer.getText().trim();
		String database = textDatabase.getText().trim();
		String osUser = textOSUser.getText().trim();
		// The password is not trimmed, unlike in setPage, so surrounding spaces reach the
		// properties even though setPage treats an all-blank password as empty.
		String osPassword = textOSPassword.getText();
		
		// A local choice is stored as '<Local>', while the variable server switches to the real
		// host name for the credential decision below.
		if (server.length() != 0 && !server.equalsIgnoreCase("<Local>"))
		{
			getDMCreateDatabaseProperties().setServerName(server);
		}
		else
		{
			server = CorePlugin.getHostName();
			getDMCreateDatabaseProperties().setServerName("<Local>");
		}

		getDMCreateDatabaseProperties().setDatabaseName(database);
		       
	    // Credentials are stored only for a remote server. Local entries blank them, so values
	    // from an earlier remote choice are not kept.
	    if  (server.length() == 0 || server.equalsIgnoreCase("<Local>") || CorePlugin.isLocalHost(server))
	    {
	        getDMCreateDatabaseProperties().setServerLoginName("");
	        getDMCreateDatabaseProperties().setServerPassword("");
	    }
	    else
	    {
	        getDMCreateDatabaseProperties().setServerLoginName(osUser);
	        getDMCreateDatabaseProperties().setServerPassword(osPassword);
	    }

        clearStatus();
        
        // Three steps, each worth one unit of a three-unit task. A DM_Exception in any step skips
        // the remaining steps and becomes an error status carrying its code and message.
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                try
                {
                    monitor.beginTask("", 3);
                    
                        // (1) check connection and logon
                    monitor.subTask("Checking logon to server");
                    getDMCreateDatabaseAction().checkSystemLogon();
                    monitor.worked(1);

                        // (2) enum installations
                    monitor.subTask("Enumerating installations");
                    getDMCreateDatabaseAction().enumInstallations();
                    monitor.worked(1);

                        // (3) enum databases
                    monitor.subTask("Checking database name");
                    getDMCreateDatabaseAction().enumDatabases();
                    monitor.worked(1);
                 }
                catch (DM_Exception e)
                {
                	Logger.log(e);
                    setStatus(new Status(IStatus.ERROR, "com.sap.sdb.tools.ui.dbm", e.getErrorCode(), e.getMessage(), e));
                }
            }
        };
        
        try
        {
            // Runs on the UI thread (fork false) with no cancel option. Exceptions thrown out of
            // run are logged and converted into the status as well.
            getContainer().run(false, false, runnable);
        }
        catch (InvocationTargetException e)
        {
        	Logger.log(e);
			setStatus(StatusValues.getStatus(e));
		}
        catch (InterruptedException e)
        {
        	Logger.log(e);
			setStatus(StatusValues.getStatus(e));
		}

        // A status that is not OK keeps the wizard on this page and shows the status message.
        if (getStatus().isOK() == false)
        {
            setStatusMessage();
            return false;
        }

        // check installation
        if (getDMCreateDatabaseAction().getServer().getEnumInstallations().size() == 0)
        {
			// Reached only after all three steps succeeded; an empty installation list on the
			// chosen server blocks the next page.
			setErrorMessage(DBMUIMessages.getString("CreateDatabase.Name.NoInstallation.error", getDMCreateDatabaseProperties().getServerName()));

            return false;
        }
        
        // check database name
        if (getDMCreateDatabaseAction().getServer().getEnumDatabases().exists(database))
		{
			// The trimmed name was found among the enumerated databases; the error is shown and
			// focus returns to the name field for correction.
			setErrorMessage(DBMUIMessages.getString("CreateDatabase.Name.DatabaseExists.error", getDMCreateDatabaseProperties().getDatabaseName()));
			textDatabase.setFocus();
			
			return false;
	    }
		
		return true;
    }
}
