/*
 * Single-page wizard for creating or editing a linked catalog described by alias, driver, URL,
 * user name and password. setLinkedCatalog and setEditMode must be called before addPages, which
 * passes the catalog to DQELinkedCatalogPage and picks the page title by mode. On finish the five
 * page values are copied into fields that the getters return; until then, or after cancel, they
 * are null.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.DQELinkedCatalogPage;
import com.sap.sdb.tools.usermanagement.UM_Object;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddLinkedCatalogWizard extends Wizard implements IWorkbenchWizard {

  private UM_Object m_LinkedCatalog = null;
  private String     m_Alias;
  private String     m_Driver;
  private String     m_URL;
  private String     m_UserName;
  private String     m_Password;
  private DQELinkedCatalogPage m_Page;
  private boolean    m_EditMode = false;
  
  public AddLinkedCatalogWizard() {
    
  }
  
  /**
   * Returns true unconditionally, so the dialog closes once the values are copied.
   */
  public boolean performFinish() {
    Log.getLogger().trace();
    
    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
    
    m_Alias    = m_Page.getAlias();
    m_Driver   = m_Page.getDriver();
    m_URL      = m_Page.getURL();
    m_UserName = m_Page.getUserName();
    m_Password = m_Page.getPassword();
    return true;
  }
  
  /**
   * Sets the window title at once and decides which page title addPages uses; calling it after
   * addPages changes only the window title.
   */
  public void setEditMode(boolean editMode) {
    m_EditMode = editMode;
    if (m_EditMode) {
      this.setWindowTitle("Edit linked catalog");
    } else {
      this.setWindowTitle("New linked catalog");
    }
  }
  
  /**
   * Chooses the same title as setEditMode, so either call order ends with a matching window title.
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace();
    if (m_EditMode) {
      this.setWindowTitle("Edit linked catalog");
    } else {
      this.setWindowTitle("New linked catalog");
    }
  }
  
  public void addPages() {
    Log.getLogger().trace();
    if (m_EditMode) {
      m_Page = new DQELinkedCatalogPage("Edit linked catalog...", 
        "Edit linked catalog", "", m_LinkedCatalog);      
    } else {
      m_Page = new DQELinkedCatalogPage("New linked catalog...", 
        "New linked catalog", "", m_LinkedCatalog);
    }      
    addPage(m_Page);    
  }

  public void setLinkedCatalog(UM_Object linkedCatalog) {
    Log.getLogger().trace();
    m_LinkedCatalog = linkedCatalog;
  }
  
  public String getAlias() {
    Log.getLogger().trace();
    return m_Alias;
  }
  
  public String getDriver() {
    Log.getLogger().trace();
    return m_Driver;
  }
  
  public String getURL() {
    Log.getLogger().trace();
    return m_URL;
  }
  
  public String getUserName() {
    Log.getLogger().trace();
    return m_UserName;
  }
  
  public String getPassword() {
    Log.getLogger().trace();
    return m_Password;
  }
}
