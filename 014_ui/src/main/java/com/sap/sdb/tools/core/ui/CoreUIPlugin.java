/*
 * Eclipse plug-in activator that keeps its running instance in a static field, plus static UI
 * actions built on the user-management classes. connectUser runs a fixed sequence: load the
 * user-management configuration and apply command-line overrides, start connectivity, and fill
 * missing settings by dialog or with local defaults. It then checks that the database is online
 * and has the needed schema, and creates a local default database when those checks throw. Finally
 * it connects the default user or one entered in ConnectUserDialog and opens that user in
 * CorePlugin's core user. disconnectUser closes the core user, and the show helpers open dialogs
 * on the active window's shell.
 */
package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.usermanagement.UM_Configuration;
import com.sap.sdb.tools.usermanagement.UM_DBManagement;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.BundleContext;

public class CoreUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.sap.sdb.tools.core.ui";

	/**
	 * The shared instance.
	 */	
	private static CoreUIPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public CoreUIPlugin() {
		// plugin is set here and cleared in stop, so getDefault returns null before construction
		// and after stop.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static CoreUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * 
	 * Check for valid java version
	 * 
	 * @return true if the version is ok
	 *        
	 */
	public static boolean checkVersion() {
		if (CorePlugin.checkVersion())
			return true;
		
		// Reached only when CorePlugin rejects the running Java version; the running version comes
		// from the java.version system property.
		MessageDialog.openError(getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), "Problem Occurred", 
				"Wrong Java Version." +
				"\n\nCurrent Version: " + System.getProperty("java.version") +
				"\n\nRequired Version: >= 1.5");
		return false ;
	}

	
   /**
     * Action to connect user
     * 
     * Tries to connect the user.
     * If this fails
     * - open the preferences window
     * - connect using connect as 
     * @param connectAs 
     */
    public static void connectUser(boolean connectAs)
    {
		UM_Configuration currentConfiguration		= null;	
		UM_DBManagement umdbManagement				= null;
		UM_Usermanagement um						= null;
		String			message 					= "";
		// Generated before any check, so each local-default branch below assigns this same
		// password.
		String			generatedPassword			= generatePassword();

		//check java version
		if(!checkVersion())
			return;
		
		// Need usermanagement
		message = "Read preferences for user management failed\n";
		message += "Goto Window->Preferences->Database Studio->User Management to check your settings\n";
		message += "or check the file um.properties in your <user home directory>/sdb/DatabaseStudio/.metadata/.plugins/com.sap.sdb.tools.core\n";	
		try	
		{
			// The configuration is read from the core user's user-management properties file; a
			// UM_Exception here aborts with the preferences hint.
			um = new UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(), CorePlugin.getCoreUser().getUsermanagementPropertiesFile());
			if(um==null)
			{
				Logger.getLogger().error(message);
				showErrorMessage(message);
				return;
			}
			else
			{
				currentConfiguration = um.getCurrentConfiguration();
				if(currentConfiguration==null)
				{
					Logger.getLogger().error(message);
					showErrorMessage(message);
					return;
				}
				else
				{
					/* Get userproperties from command line */
					String umdbNode		 = null;
					String umdbName		 = null;
					String umdbUserName	 = null;
					String umdbUserPassword	 = null;
					String umdbIdentity	 = null;
					
					// Each non-null command-line value replaces the stored entry and null keeps
					// it; for example, giving only a node changes just the node.
					umdbNode		= CorePlugin.getCommandLineArguments().getUMDBNode();
					umdbName 		= CorePlugin.getCommandLineArguments().getUMDBName();
					umdbUserName 	= CorePlugin.getCommandLineArguments().getUMDBUserName();
					umdbUserPassword= CorePlugin.getCommandLineArguments().getUMDBUserPassword();
					umdbIdentity	= CorePlugin.getCommandLineArguments().getUMDBIdentity();

					if(umdbNode!=null)
						currentConfiguration.setNode(umdbNode);
					
					if(umdbName!=null)
						currentConfiguration.setDatabaseName(umdbName);

					if(umdbUserName!=null)
						currentConfiguration.setUserName(umdbUserName);
						
					if(umdbUserPassword!=null)
						currentConfiguration.setUserPassword(umdbUserPassword);				
						
					if(umdbIdentity!=null)
						currentConfiguration.setIdentity(umdbIdentity);
						
					/* set NI CSN parameter */	
					currentConfiguration.setSapNiCSNConnectParameter(CorePlugin.getCommandLineArguments().getSapNiCSNUser(), 
																	 CorePlugin.getCommandLineArguments().getSapNiCSNPassword());
					
					/* set new configuration and database name */
					um.setCurrentConfiguration(currentConfiguration);
					// This text is reported if getting the database management object below fails.
					message = "Access to usermanagement failed\n";
				}
			}	
		}
		catch(UM_Exception ex)
		{		
			Logger.getLogger().error(message, ex);
			showErrorMessage(message);
			return;
		}

		try
		{
			// Both a null result and an exception abort with the access-failed message.
			umdbManagement 	= um.getUMDBManagement();
			if(umdbManagement==null)
			{
				Logger.getLogger().error(message);	
				showErrorMessage(message);
				return;
			}
		}
		catch(UM_Exception ex)
		{
			Logger.getLogger().error(message, ex);	
			showErrorMessage(message);
			return;
		}					
		
		// start XServer
		message = "Database connectivity not available\n";
		try
		{
			// Connectivity must be running before any database check below, and a failure here
			// aborts.
			umdbManagement.umdbStartXServer();
		}
		catch(UM_Exception ex)
		{		
			Logger.getLogger().error(message, ex);
			showErrorMessage(message);
			return;
		}
		
		// An incomplete configuration is filled in by the user when no user-management software is
		// installed, and with local defaults otherwise. If the installation check throws,
		// isUMDBSoftwareInstalled stays false, so the dialog path is taken.
		if(!currentConfiguration.isComplete())
		{
			boolean isUMDBSoftwareInstalled = false;
			try
			{
				isUMDBSoftwareInstalled = umdbManagement.isUMDBSoftwareInstalled();
			}
			catch(UM_Exception e)
			{	
				message = "Check user management software failed";
				Logger.getLogger().error(message, e);
			}
			
			if(!isUMDBSoftwareInstalled)
			{
				// The identity is cleared before the dialog edits currentConfiguration in place.
				currentConfiguration.setIdentity("");			
				GetUsermanagementProperties dialog = new GetUsermanagementProperties(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
																					currentConfiguration);
				dialog.create();
				// Cancel ends the action with an information message, not an error.
				if(dialog.open() == Window.CANCEL)
				{				
					message = "You can set your preferences for user management later\n";
					message += "Goto Window->Preferences->Database Studio->User Management";
					showMessage(message);
					return;
				}
				else
				{
					// check UM connectable
					try	
					{
						// Settings entered in the dialog are kept only if that database exists;
						// otherwise the action aborts.
						if(!umdbManagement.umdbExists(currentConfiguration))
						{
							message = "Given user management does not exists or is currently not online\n";
							message += "Please change your preferences for your user management (Window->Preferences->Database Studio->User Management) or contact your administrator";
							Logger.getLogger().error(message);
							showErrorMessage(message);
							return;	
						}	
					}
					catch(UM_Exception e)
					{	
						message = "Access to user management failed";
						Logger.getLogger().error(message, e);
						showErrorMessage(message);
						return;
					}
				}				
			}	
			else
			{
				// Set local default usermanagement						
				currentConfiguration.setNode("localhost");

				if(UM_Configuration.isPortableRoot())
					currentConfiguration.setDatabaseName(".PRUMDB");
				else
					currentConfiguration.setDatabaseName(".UMDB");
				
				currentConfiguration.setUserName("DBADMIN");
				currentConfiguration.setUserPassword(generatedPassword);
				currentConfiguration.setIdentity("Local");
			
				// Get userproperties from command line
				String umdbNameLocal		 = null;
				String umdbUserNameLocal	 = null;
				String umdbUserPasswordLocal = null;
				String umdbIdentityLocal	 = null;
					
				umdbNameLocal				= CorePlugin.getCommandLineArguments().getUMDBNameLocal();
				umdbUserNameLocal 			= CorePlugin.getCommandLineArguments().getUMDBUserNameLocal();
				umdbUserPasswordLocal		= CorePlugin.getCommandLineArguments().getUMDBUserPasswordLocal();
				umdbIdentityLocal			= CorePlugin.getCommandLineArguments().getUMDBIdentityLocal();
				if(umdbNameLocal!=null)
					currentConfiguration.setDatabaseName(umdbNameLocal);
				if(umdbUserNameLocal!=null)
					currentConfiguration.setUserName(umdbUserNameLocal);
				if(umdbUserPasswordLocal!=null)
					currentConfiguration.setUserPassword(umdbUserPasswordLocal);				
				if(umdbIdentityLocal!=null)
					currentConfiguration.setIdentity(umdbIdentityLocal);
					
				/* set new configuration and database name */
				um.setCurrentConfiguration(currentConfiguration);
			}
		}
		
		/* Check version and migrate if necessary */
		String databaseSchemaVersion 		= "<No version info>";
		String databaseStudioSchemaVersion 	= "<No version info>";
		try
		{
			/* Check UM available */
			message = "Check default user management is online...";
			Logger.getLogger().info(message);
			// A database that is not online is restarted only on localhost. For any other node the
			// UM_Exception thrown here lands in the catch below, which switches to the local
			// default.
			if(!umdbManagement.umdbIsOnline(currentConfiguration))
			{
				// try to start local if local
				if(currentConfiguration.getNode().equalsIgnoreCase("localhost"))
				{
					message = "Starting default user management...";
					Logger.getLogger().info(message);
					umdbManagement.restartUMDB(currentConfiguration);				
				}
				else
					throw new UM_Exception(UM_Exception.ERR_UM_UMDB_ACCESS_FAILED, message);
			}	 
			
			message = "Checking UM schema...";
			// Migration is tried only on localhost and is followed by a second check. A remote
			// node, or a migration that did not help, ends with a report of both schema versions.
			boolean isNeededSchemaAvailable = umdbManagement.isNeededSchemaAvailable(currentConfiguration);
			if(!isNeededSchemaAvailable)
			{
				// try to migrate local only
				if(currentConfiguration.getNode().equalsIgnoreCase("localhost"))
				{
					message = "UM schema not ok, try to migrate schema...";
					umdbManagement.migrateSchema(currentConfiguration);
					isNeededSchemaAvailable = umdbManagement.isNeededSchemaAvailable(currentConfiguration);
				}
				
				// Not migrated now
				if(!isNeededSchemaAvailable)
				{
					databaseSchemaVersion = umdbManagement.getDatabaseSchemaVersion(currentConfiguration);
					databaseStudioSchemaVersion = umdbManagement.getDatabaseStudioSchemaVersion();								
						
					message = "Access to user management failed.\n\n";
					
					message += "Available user management version is " + databaseSchemaVersion  + "\n";
					message += "Database Studio requires user management version " + databaseStudioSchemaVersion + "\n\n";
					
					message += "What can you do?\n";
					message += "   - check your preferences\n";
					message += "     Window->Preferences->Database Studio->User Management or\n";
					message += "   - contact your administrator to upgrade the user management database or\n";
					message += "   - contact your administrator to get another version of Database Studio\n";
					Logger.getLogger().error(message);
					// Shown as an information dialog, and the action returns before connecting
					// anyone.
					showMessage(message);
					return;
				}
			}		
		}
		catch(UM_Exception e)
		{	
			// Every UM_Exception from the online, restart, schema or migration steps lands here.
			// The configuration is reset to the same local defaults as above, and a local database
			// is then created.
			Logger.getLogger().error("Connect to UMDB not possible. Try to use/create local default user management.", e);

			// Use/create local default usermanagement
			String umdbNameLocal		 = null;
			String umdbUserNameLocal	 = null;
			String umdbUserPasswordLocal = null;
			String umdbIdentityLocal	 = null;
			
			currentConfiguration.setNode("localhost");

			if(UM_Configuration.isPortableRoot())
				currentConfiguration.setDatabaseName(".PRUMDB");
			else
				currentConfiguration.setDatabaseName(".UMDB");

			currentConfiguration.setUserName("DBADMIN");
			currentConfiguration.setUserPassword(generatedPassword);				
			currentConfiguration.setIdentity("Local");			

			// Get userproperties from command line
			umdbNameLocal				= CorePlugin.getCommandLineArguments().getUMDBNameLocal();
			umdbUserNameLocal 			= CorePlugin.getCommandLineArguments().getUMDBUserNameLocal();
			umdbUserPasswordLocal		= CorePlugin.getCommandLineArguments().getUMDBUserPasswordLocal();
			umdbIdentityLocal			= CorePlugin.getCommandLineArguments().getUMDBIdentityLocal();
			
			if(umdbNameLocal!=null)
				currentConfiguration.setDatabaseName(umdbNameLocal);
			if(umdbUserNameLocal!=null)
				currentConfiguration.setUserName(umdbUserNameLocal);
			if(umdbUserPasswordLocal!=null)
				currentConfiguration.setUserPassword(umdbUserPasswordLocal);				
			if(umdbIdentityLocal!=null)
				currentConfiguration.setIdentity(umdbIdentityLocal);
			
			/* set new configuration and database name */
			um.setCurrentConfiguration(currentConfiguration);	
			
			// not local
			if(!currentConfiguration.getNode().equalsIgnoreCase("localhost"))
			{
				// get version information
				try
				{
					
					databaseSchemaVersion = umdbManagement.getDatabaseSchemaVersion(currentConfiguration);
					databaseStudioSchemaVersion = umdbManagement.getDatabaseStudioSchemaVersion();
					
					message = "Access to user management failed.\n\n";
					message += "Available user management version is " + databaseSchemaVersion + "\n";
					message += "Database Studio requires user management version " + databaseStudioSchemaVersion + "\n\n";
					
					message += "What can you do?\n";
					message += "   - check your preferences\n";
					message += "     Window->Preferences->Database Studio->User Management or\n";
					message += "   - contact your administrator to upgrade the user management database or\n";
					message += "   - contact your administrator to get another version of Database Studio\n";
					
					Logger.getLogger().error(message, e);
					showErrorMessage(message);
					return;
				}
				catch(UM_Exception exCheckUM)
				{	
					Logger.getLogger().error(message, exCheckUM);
					showErrorMessage(message);
					return;
				}
			}
			
			IProgressService progressService = PlatformUI.getWorkbench().getProgressService();						
			try
			{
				// The configuration is saved before the database is created, so later runs read
				// the local settings from the properties file.
				message = "Save of user management properties failed";
				currentConfiguration.save(CorePlugin.getCoreUser().getUsermanagementPropertiesFile());
				
				message = "Create of local user management failed";
				RunnableWithProgressCreateUMDB createUM = new RunnableWithProgressCreateUMDB(umdbManagement, currentConfiguration);
				// With fork false, progressService.run runs createUM in the UI thread and not
				// cancelable. Allowing read-and-dispatch lets the modal context keep processing UI
				// events while it runs.
				ModalContext.setAllowReadAndDispatch(true);
				progressService.run(false, false, createUM);
				
				message = "Connect to user management failed";
				// Connects the configured user and grants the first permission returned for "UM
				// Management" when it is not null. Flow then goes on to the connect step below.
				UM_UserConnected umUser = um.connectUser();
				
				// set permission for dbadmin
				UM_Permission umPerm = um.getPermissions("UM Management").getFirst();
				if(umPerm!=null)
					umUser.addPermission(umPerm);
			}
			catch(UM_Exception exCheckUM)
			{	
				Logger.getLogger().error(message, exCheckUM);
				showErrorMessage(message);
				return;
			}
			catch(InvocationTargetException exCheckUM)
			{	
				Logger.getLogger().error(message, exCheckUM);
				showErrorMessage(message);
				return;
			}
			catch(InterruptedException exCheckUM)
			{	
				Logger.getLogger().error(message, exCheckUM);
				showErrorMessage(message);
				return;
			}				
		}	// End database exception
		
		// With connectAs the default user is not tried. The dialog is prefilled with the lastuser
		// property and the core user is opened right here, so this branch returns before the
		// isConnected check.
		if(connectAs)
		{
			// open connect as
			ConnectUserDialog dialogConnectAs = new ConnectUserDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CorePlugin.getProperty("lastuser"));
			dialogConnectAs.create();
			if(dialogConnectAs.open() == Window.CANCEL)
			{	
				return;
			}
			else
			{	
				try
				{
					um.connectUser(dialogConnectAs.getUserName(), dialogConnectAs.getPassword());
					try
					{
						CorePlugin.getCoreUser().openUser(um);
						return;
					}
					catch(UM_Exception ex)
					{
						Logger.getLogger().error("Connect user failed", ex);
						showErrorMessage(ex);
						return;
					}
				}
				catch(UM_Exception ex)
				{
					Logger.getLogger().error("Connect user failed", ex);
					showErrorMessage(ex);
					return;
				}
			}
		}
		else
		{
			// Without connectAs the configured user is tried first. Only an authentication failure
			// opens ConnectUserDialog, and any other error aborts with a generic message.
			try
			{
				// try to connect default user
				um.connectUser();
			}
			catch(UM_Exception e)
			{
				// Password wrong open dialog
				if(e.errorCode()==UM_Exception.ERR_UM_AUTHENTICATION_FAILED)
				{
					ConnectUserDialog dialogConnectAs = new ConnectUserDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CorePlugin.getProperty("lastuser"));
					dialogConnectAs.create();
					if(dialogConnectAs.open() == Window.CANCEL)
					{	
						return;
					}
					else
					{	
						try
						{
							um.connectUser(dialogConnectAs.getUserName(), dialogConnectAs.getPassword());
						}
						catch(UM_Exception ex)
						{
							Logger.getLogger().error("Connect user failed", ex);
							showErrorMessage(ex);
							return;
						}
					}
				}
				else
				{
					Logger.getLogger().error("Connect user failed", e);
					showErrorMessage("Connect user failed");
					return;																																								
				}
			}
		}			
				
		// Check if connected 
		if(!um.isConnected())
			return;
		
		try
		{
			// Hands the connected um to the core user; a failure shows the exception's message.
			CorePlugin.getCoreUser().openUser(um);
		}
		catch(UM_Exception ex)
		{
			Logger.getLogger().error("Connect user failed", ex);
			showErrorMessage(ex);		
		}
    }
    
    /**
     * Action to disconnect user
     */    
    public static void disconnectUser()
    {
    	// busyCursorWhile runs closeUser under a busy cursor. A UM_Exception from closeUser is
    	// shown inside the runnable, while InvocationTargetException and InterruptedException from
    	// the service are only logged.
    	IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		try
		{
			progressService.busyCursorWhile(new IRunnableWithProgress() {
                @Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try
					{
						CorePlugin.getCoreUser().closeUser();
					} 
					catch (UM_Exception e) 
					{
						showErrorMessage(e);
					} 
				}
			});
		} 
		catch (InvocationTargetException e) {
			Logger.log(e);
		} catch (InterruptedException e) {
			Logger.log(e);
		}		    	
    }

	public static void showErrorMessage(Exception e)
	{
		String 	errorText	= "";
		Shell	currentShell= null;
		// A null exception or a null message leaves the text empty, so the dialog shows only the
		// event-log hint. With no active window, nothing is shown.
		if(e!=null && e.getMessage() != null)
			errorText = e.getMessage();
					
		currentShell = getShell();
		if(currentShell!=null)
			MessageDialog.openError(currentShell, "Problem Occurred", errorText + "\nSee Window->Show View->Event Log Viewer for more details");
	}
	
	public static void showErrorMessage(String message)
	{
		String 	errorText	= "";
		Shell	currentShell= null;
		// Same dialog as the exception variant, using the message text directly; null becomes
		// empty.
		if(message != null)
			errorText = message;
					
		currentShell = getShell();
		if(currentShell!=null)
			MessageDialog.openError(currentShell, "Problem Occurred", errorText + "\nSee Window->Show View->Event Log Viewer for more details");
	}
	
	public static void showMessage(String message)
	{
		String 	infoText	= "";
		Shell	currentShell= null;
		// Information dialog without the event-log hint; nothing is shown when there is no active
		// window.
		if(message!=null)
			infoText = message;
			
		currentShell = getShell();
		if(currentShell!=null)
			MessageDialog.openInformation(currentShell, "Information", infoText);
	}
	
	/**
	 * @return the shell of the active workbench window, or null if there is none
	 */
	private static Shell getShell()
	{
		// Returning null when no workbench window is active lets every show helper skip its
		// dialog.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window!=null)
			return window.getShell();
		else
			return null;
	}
	
	/**
	 * generate password
	 */
	static String generatePassword()
	{
		// Builds a nine-character password from SecureRandom. The first code is nextInt(25)+65,
		// which gives 65 to 89 ('A' to 'Y'). Each later code is nextInt(42)+48, which gives 48 to
		// 89.
		String 	pwd = "";
		Random 	myRandom = new SecureRandom();
		int 	rand = 0;
	
		rand = myRandom.nextInt(25);
		rand += 65;
	
		for(int i=0;i<9;i++)
		{
			// Codes 58 to 64 fall between '9' and 'A' and are redrawn until they lie outside that
			// gap. For example, 60 is redrawn and a following 72 appends 'H', so only digits and
			// 'A' to 'Y' are appended.
			while(rand>57 && rand<65)
			{
				rand = myRandom.nextInt(42);
				rand += 48;
			}
			pwd += (char)rand;
			// The draw made after the ninth character is never used.
			rand = myRandom.nextInt(42);
			rand += 48;
		}
		return pwd;
	}	
 
}
