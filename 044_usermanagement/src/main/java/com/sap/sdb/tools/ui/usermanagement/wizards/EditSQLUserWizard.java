/*
 * Edits an SQL user in two wizard pages. The first page is built from a user name set beforehand,
 * and the second collects session timeout, cost warning, cost limit and code attribute as strings.
 * setUsername has to be called before addPages, because the name is read only when page 1 is
 * created. performFinish copies all five values from the pages into fields that the getters
 * return; until then the getters return empty strings, or the name given to setUsername.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUserEditWizardPage1;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUserWizardPage2;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Edits an SQL user. Finish keeps the user name and the properties of the pages.
 */
public class EditSQLUserWizard extends Wizard implements IWorkbenchWizard {

  private SQLUserEditWizardPage1 m_Page1 = null;
  private SQLUserWizardPage2 m_Page2 = null;

  /**
   * Starts as an empty string, so addPages can build page 1 even when setUsername was never
   * called.
   */
  private String username = "";
  private String sessionTimeout = "";
  private String costWarning = "";
  private String costLimit = "";
  private String codeAttribute = "";

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace();

    // The name is read back from page 1, so a change made there replaces the value passed to
    // setUsername.
    username = m_Page1.getUsername();
    sessionTimeout = m_Page2.getSessionTimeout();
    costWarning = m_Page2.getCostWarning();
    costLimit = m_Page2.getCostLimit();
    codeAttribute = m_Page2.getCodeAttribute();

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

    setWindowTitle("Edit user");
  }

  public void addPages() {
    Log.getLogger().trace();

    // Calling toString() on username requires a non-null name, so setUsername(null) before this
    // point makes page creation throw a NullPointerException.
    m_Page1 = new SQLUserEditWizardPage1(true, username.toString());
    // Page 2 is built without the user's current settings; it gets only a flag and two titles.
    m_Page2 = new SQLUserWizardPage2(true, "Edit user ...", "Edit user ...");

    addPage(m_Page1);
    addPage(m_Page2);
  }

  public void setUsername(String username) {
    Log.getLogger().trace();

    this.username = username;
  }
  
  public String getUsername() {
    Log.getLogger().trace();

    return username;
  }

  public String getSessionTimeout() {
    Log.getLogger().trace();

    return sessionTimeout;
  }

  public String getCostWarning() {
    Log.getLogger().trace();

    return costWarning;
  }

  public String getCostLimit() {
    Log.getLogger().trace();

    return costLimit;
  }

  public String getCodeAttribute() {
    Log.getLogger().trace();

    return codeAttribute;
  }
}
