/*
 * Plugin activator that also serves as a static toolbox for the user-management UI. It keeps the
 * singleton instance, lazily owns a LogoutManager that stop disposes, and hands out running
 * counters for new users, user groups, roles and permissions. selectConnection opens the
 * connection-key wizard and returns the session it produced, after preselecting landscape, server,
 * database and login from the resource's place in the tree. isLogin probes a connection key with
 * an SQL session and, on a connect error, a DBM session.
 */
package com.sap.sdb.tools.ui.usermanagement;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.Servers;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.usermanagement.logout.LogoutManager;
import com.sap.sdb.tools.ui.usermanagement.wizards.SelectConnectionKeyWizard;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Session;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The user management UI plugin.
 * 
 */
public class UM_UIPlugin extends AbstractUIPlugin 
{
  public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.usermanagement";

  /**
   * Counters for numbering new users, user groups, roles and permissions; each starts at 0 and
   * changes only through its inc method.
   */
  private static int newUserCounter = 0;
  
  private static int newUsergroupCounter = 0;
  
  private static int newRoleCounter = 0;
  
  private static int newPermissionCounter = 0;
  
  /**
   * The plugin singleton.
   */
  private static UM_UIPlugin plugin;
  
  private static LogoutManager logoutManager;
  // ----------------------------------------
  public UM_UIPlugin()
  // ----------------------------------------
  {
    Log.getLogger().trace("");
    // getDefault and logError rely on this instance, so they work only after the framework has
    // constructed the plugin.
    plugin = this;
  }

  @Override
  public void start( BundleContext context ) throws Exception
  {
    super.start(context);
    Log.getLogger().trace("");
  }

  @Override
  public void stop( BundleContext context ) throws Exception
  {
    
    
    // Clearing the field lets getLogoutManager build a fresh manager if it is asked again after
    // stop.
    if ( logoutManager != null )
    {
      logoutManager.dispose();
      logoutManager = null;
    }
    

    super.stop(context);
    Log.getLogger().trace("");
  }

  // ----------------------------------------
  public static UM_UIPlugin getDefault()
  // ----------------------------------------
  {
    Log.getLogger().trace("");
    return plugin;
  }

  // ----------------------------------------
  public static ImageDescriptor getImageDescriptor( String name )
  // ----------------------------------------
  {
    Log.getLogger().trace("");
    String path = "icons/full/";
    // name is relative to icons/full/, so "user.gif" resolves to icons/full/user.gif in this
    // plugin. A missing image yields the missing-image descriptor, so callers never receive null.
    ImageDescriptor imageDescriptor = imageDescriptorFromPlugin(PLUGIN_ID, path + name);
    if( imageDescriptor == null )
      imageDescriptor = ImageDescriptor.getMissingImageDescriptor();
    return imageDescriptor;
  }

  public static void logError( int code, String message, Throwable exception )
  {
    // Writes an ERROR status with this plugin's id and the given code to the plugin instance's
    // platform log.
    plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, code, message, exception));
  }
  
  public static UM_DatabaseSession selectConnection( IResource resource )
  {
	  Log.getLogger().trace("");
	  try
	  {
		  Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		  SelectConnectionKeyWizard wizard = new SelectConnectionKeyWizard(CorePlugin.getCoreUser().getUser());
		    wizard.init(PlatformUI.getWorkbench(), null);
		    WizardDialog wizardDialog = new WizardDialog(shell, wizard);
		    wizardDialog.create();
		    
		    // Preselection happens after create and before open, so the wizard's pages exist when
		    // setConnection fills them and the user sees the values on opening.
		    setWizardConnection(wizard, resource);
		    
		    int rc = wizardDialog.open();
		    // Cancel gives null. Any exception while building or running the dialog is logged,
		    // reported in an error dialog, and also gives null.
		    if ( rc == WizardDialog.CANCEL )
		    {
		      return(null);
		    }
		    else
		    	return (wizard.getDatabaseSession());
	  }
	  catch (Exception e)
	  {
		  Log.getLogger().error("Select connection failed", e);
		  showException("Select connection failed");
		  return(null);
	  }
  }

  // Walks up from the resource to the nearest connection-related node and preselects it in the wizard.
private static void setWizardConnection( SelectConnectionKeyWizard wizard , IResource resource) {
	  
	  // A null resource starts the walk at the first world, which ends it at once and leaves all
	  // four values null.
	  Object o = resource;
	  String landscape = null;
	  String server = null;
	  String database = null;
	  String login = null;
	  
	  if ( o == null )
		  o = UM_ResourcesPlugin.getFirstWorld();	  
	   
	  // Climbs parent by parent until it reaches a World, ConnectionKey, DatabaseCommon, Server,
	  // Landscape or ConnectedUser. If a parent is null, the walk restarts at the first world.
	  while ( (o instanceof World) == false &&
			  (o instanceof ConnectionKey) == false &&
			  (o instanceof DatabaseCommon) == false &&
			  (o instanceof Server) == false &&
			  (o instanceof Landscape) == false &&
			  (o instanceof ConnectedUser) == false	  ) 
	  {
		  o = ((IResource) o).getParent();
		  if ( o == null )
			  o = UM_ResourcesPlugin.getFirstWorld();
	  }
	  
	  // Only the levels at and above the stopping node are filled; for a World or a ConnectedUser
	  // all four values stay null.
	  if ( o instanceof Landscape )
		  landscape = ((Landscape) o).getName(); 
	  
	  if ( o instanceof Server )
	  {
		  server = ((Server) o).getName();
		  // A Server sits under a Servers node below its Landscape, so the landscape name is two
		  // parents up.
		  landscape = ((Landscape) ((Servers) ((Server) o).getParent()).getParent()).getName(); 
	  }
	  
	  if ( o instanceof DatabaseCommon )
	  {
		  database = ((DatabaseCommon) o).getName();
		  Server resServer = (Server) ((DatabaseCommon) o).getParent();
		  server = resServer.getName();
		  Servers resServers = (Servers) resServer.getParent();
			  landscape = ((Landscape) resServers.getParent()).getName();
	  }
	  
	  // For example, a ConnectionKey under a DatabaseCommon, Server, Servers and Landscape yields
	  // login, database, server and landscape names, each read one level higher.
	  if ( o instanceof ConnectionKey )
	  {
		  login = ((ConnectionKey) o).getName();
		  DatabaseCommon resDatabase = (DatabaseCommon) ((ConnectionKey) o).getParent();
		  database = resDatabase.getName();
		  Server resServer = (Server) resDatabase.getParent();
		  server = resServer.getName();
		  Servers resServers = (Servers) resServer.getParent();
			  landscape = ((Landscape) resServers.getParent()).getName();
	  }
	  
	  wizard.setConnection(landscape, server, database, login);
}
 
  // ----------------------------------------
  public static int getNewUserCounter()
  // ----------------------------------------
  {
    return(newUserCounter);
  }

  
  // ----------------------------------------
  public static int incNewUserCounter()
  // ----------------------------------------
  {
    // Pre-increment: the first call returns 1 and later calls return 2, 3 and so on. The get
    // methods report the last value without changing it.
    return(++newUserCounter);
  }
  
  // ----------------------------------------
  public static int getNewUsergroupCounter()
  // ----------------------------------------
  {
    return(newUsergroupCounter);
  }
  

  
  // ----------------------------------------
  public static int incNewUsergroupCounter()
  // ----------------------------------------
  {
    return(++newUsergroupCounter);
  }
  
  // ----------------------------------------
  public static int getNewPermissionCounter()
  // ----------------------------------------
  {
    return(newPermissionCounter);
  }
  

  // ----------------------------------------
  public static int incNewPermissionCounter()
  // ----------------------------------------
  {
    return(++newPermissionCounter);
  }
  
  // ----------------------------------------
  public static int getNewRoleCounter()
  // ----------------------------------------
  {
    return(newRoleCounter);
  }
  
  // ----------------------------------------
  public static int incNewRoleCounter()
  // ----------------------------------------
  {
    return(++newRoleCounter);
  }

  
  
  // ----------------------------------------
  public static void showException(String message)
  // ----------------------------------------
  {
    // A null parent shell is passed, so the dialog is not tied to a workbench window; the text
    // points to the event log view for details.
    MessageDialog.openError(null, "Problem Occurred", message + "\nSee Window->Show View->Event Log Viewer for more details");
  }  

  
  // ----------------------------------------
  public static void showErrorMessage(Exception e)
  // ----------------------------------------
  {
    // Only the exception's message is shown; a null message prints as "null".
    MessageDialog.openError(null, "Problem Occurred", e.getMessage() + "\nSee Window->Show View->Event Log Viewer for more details");
  }

  
  // ----------------------------------------
  public static void showErrorMessage(String message )
  // ----------------------------------------
  {
    MessageDialog.openError(null, "Problem Occurred", message+ "\nSee Window->Show View->Event Log Viewer for more details");
  }
  
  
  // ----------------------------------------
  public static void showMessage(String message)
  // ----------------------------------------
  {
    MessageDialog.openInformation(null, "Information", message);
  }

  // ----------------------------------------
  public static boolean isLogin(UM_DatabaseMaxDB umDB, UM_ConnectionKey login) throws UM_Exception 
  // ----------------------------------------
  {
    // Returns true when a session call completes and returns a non-null session; every failure
    // leaves as a UM_Exception.
    UM_Session session = null;
    
    try
    {
      session = umDB.getSessionSQL( login );
    }
    catch( Exception e )
    {
      // Only a connect error leads to the DBM attempt; a UM_Exception with any other code is
      // rethrown unchanged.
      if ( e instanceof UM_Exception )
      {
        // Error code 2: fall back to a DBM session
        if ( ((UM_Exception) e).errorCode() != UM_Exception.ERR_UM_CONNECT )
          throw (UM_Exception) e;
          
        try
        {
          session = umDB.getSessionDBM( login );
        }
        catch( Exception ex )
        {
          // A UM_Exception from the DBM attempt is passed on; any other exception becomes a
          // connect error.
          if ( ex instanceof UM_Exception )
            throw (UM_Exception) ex;
            else
              throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
        }
      }
      else
      {
        // Non-UM exceptions from the SQL attempt are replaced by a connect error, and the original
        // cause is not kept.
        throw new UM_Exception(UM_Exception.ERR_UM_CONNECT);
      }
    }
    
    if ( session != null )
      return(true);
      
      return(false);

    
  }
  

  // ----------------------------------------
  public static LogoutManager getLogoutManager( )
  // ----------------------------------------
  {
    // Created on first request and reused until stop disposes it.
    if ( logoutManager == null )
      logoutManager = new LogoutManager();
    return(logoutManager);
  }

}
