/*
 * Lets a connected user choose a database connection on one page, and returns the resulting
 * database session with the landscape, server, database and login texts. The constructor keeps the
 * connected user for addPages, which builds the page once. If building fails, the wizard has no
 * page and performFinish returns false. On Finish, the session and the four texts are copied from
 * the page into fields that the getters return. setConnection forwards a preselection to the page,
 * so it takes effect only after addPages.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SelectConnectionKeyPage1;
import com.sap.sdb.tools.usermanagement.UM_DatabaseSession;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_UserConnected;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class SelectConnectionKeyWizard extends Wizard implements
    IWorkbenchWizard {
  private UM_DatabaseSession  m_DatabaseSession   = null;
  private SelectConnectionKeyPage1    m_Page1           = null;

  private UM_UserConnected    m_ConnectedUser     = null;
  
  private String		m_LandscapeText;
  private String		m_ServerText;
  private String		m_DatabaseText;
  private String		m_LoginText;

  public SelectConnectionKeyWizard(UM_UserConnected connectedUser) {
    super();

    m_ConnectedUser = connectedUser;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace();

    // Returning false keeps the wizard open and leaves every result field null; this is the case
    // when page creation failed in addPages.
    if (m_Page1 == null) {
      return false;
    }

    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);

    m_DatabaseSession = m_Page1.getDatabaseSession();
    m_LandscapeText = m_Page1.getLandscapeText(); 
    m_ServerText = m_Page1.getServerText(); 
    m_DatabaseText = m_Page1.getDatabaseText(); 
    m_LoginText = m_Page1.getLoginText(); 
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
   *      org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace();

    setWindowTitle("Select connection");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages() {
    Log.getLogger().trace();

    try {
      // The null check keeps a second call from adding the same page twice.
      if (m_Page1 == null) {
        // The page constructor can throw UM_Exception, which is why the call sits inside the try.
        m_Page1 = new SelectConnectionKeyPage1("Select connection...",
            "Select connection", m_ConnectedUser);
        addPage(m_Page1);
      }
    } catch (UM_Exception e) {
      // the page is left out if it cannot be created
      Log.getLogger().error("Select connection failed", e);
      // Besides the log entry, the user sees the exception message in an error dialog titled
      // Select connection.
      MessageDialog.openError(getShell(), "Select connection", e.getMessage());
    }
  }

  /**
   * Returns null until a successful Finish, as do the four text getters below.
   */
  public UM_DatabaseSession getDatabaseSession() {
    Log.getLogger().trace();

    return m_DatabaseSession;
  }

public String getLandscapeText() {
	return m_LandscapeText;
}

public String getServerText() {
	return m_ServerText;
}


public String getDatabaseText() {
	return m_DatabaseText;
}


public String getLoginText() {
	return m_LoginText;
}
  
  
  /**
   * Before addPages has created the page, this call does nothing and the values are not kept for
   * later.
   */
  public void setConnection(String landscape, String server, String database, String connectionKey) {
    if (m_Page1 != null) {
      m_Page1.setConnection(landscape, server, database, connectionKey);
    }
  }
}
