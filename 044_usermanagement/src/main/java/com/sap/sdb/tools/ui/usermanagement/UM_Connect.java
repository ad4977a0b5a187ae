/*
 * Opens user-management connections from the UI and keeps the most recent UM_Usermanagement
 * object. connect builds one from the properties file given to the constructor. connectAs first
 * asks for credentials in a ConnectWizard, then builds the object and logs that user in. Either
 * call replaces the object that getUsermanagement returns, which stays null until one of them
 * runs.
 */
package com.sap.sdb.tools.ui.usermanagement;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.ui.usermanagement.wizards.ConnectWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class UM_Connect
{

  private String               m_UMPropertyFile;

  private UM_Usermanagement    m_Usermanagement;

  private IWorkbenchWindow     m_Window;

  // ------------------------------------
  UM_Connect(String usermanagementPropertiesFile)
  // ------------------------------------
  {
    Log.getLogger().trace("");
    m_Usermanagement     = null;
    m_UMPropertyFile     = usermanagementPropertiesFile;
    
    // The window is captured once here, so connectAs parents its dialog on the window that was
    // active at construction, not at call time.
    m_Window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
  }

  /**
   * This function will return the UM_Usermanagement object
   * @return the current UM_Usermanagement object, or null if not connected
   */
  public UM_Usermanagement getUsermanagement()
  {
    Log.getLogger().trace("");
    return(m_Usermanagement);
  }
  
  // ---------------------------------------------------------
  public UM_Usermanagement connect( ) throws UM_Exception, SdbLoggingException
  // ---------------------------------------------------------
  {
    Log.getLogger().trace("");
    
    // Each call builds a fresh object and drops the previous one; unlike connectAs, no user login
    // is done here.
    m_Usermanagement = new UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(), m_UMPropertyFile);
    
    return (m_Usermanagement);
  }
  
  
  // ---------------------------------------------------------
  public UM_Usermanagement connectAs( String userName ) throws UM_Exception, SdbLoggingException
  // ---------------------------------------------------------
  {
    Log.getLogger().trace("");
    
    ConnectWizard wizard = new ConnectWizard();
    wizard.init(PlatformUI.getWorkbench(), null);
    wizard.setUserName( userName );
    WizardDialog wizardDialog = new WizardDialog(m_Window.getShell(), wizard);
    wizardDialog.create();
    int rc = wizardDialog.open();
    // On cancel null is returned and the stored object is left as it was.
    if ( rc == WizardDialog.CANCEL )
    {
      Log.getLogger().debug("Connect as has been canceled");
      return(null);
    }
    
    // The field is replaced before connectUser runs, so if the login throws, getUsermanagement
    // already returns the object whose login failed.
    m_Usermanagement = new UM_Usermanagement(CorePlugin.getDefault().getSdbLogging(), m_UMPropertyFile);
    m_Usermanagement.connectUser(wizard.getUserName(), wizard.getPassword());
    return (m_Usermanagement);
  }
}
