/*
 * Two-page wizard for a new role: the first page collects name and description, the second lets
 * the user pick granted permissions from the set passed to the constructor. performFinish reads
 * both pages, and the getters hand the results to the caller afterwards.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.PermissionsSelectWizardPage;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.RoleWizardPage1;

import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddRoleWizard extends Wizard implements IWorkbenchWizard {

  private RoleWizardPage1 m_Page1;
  private PermissionsSelectWizardPage m_Page2;
  private String     m_RoleName;
  private String     m_RoleDescription;
  private SortedSet  m_AvailablePermissions;
  private SortedSet  m_GrantedPermissions;

  /**
   * A null set is replaced by an empty TreeSet, so the permissions page always receives a set.
   */
  public AddRoleWizard(SortedSet availablePermissions) {
    Log.getLogger().trace("");
    m_AvailablePermissions = availablePermissions;
    if(m_AvailablePermissions == null){
      m_AvailablePermissions = new TreeSet();
    }
  }
  
  public boolean performFinish() {
    Log.getLogger().trace("");
    
    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
    
    m_RoleName = m_Page1.getRoleName();
    m_RoleDescription = m_Page1.getRoleDescription();
    // The granted set is read from page 2 even if the user finished from page 1.
    m_GrantedPermissions = m_Page2.getGrantedPermissions();
    
    return true;
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace("");
    this.setWindowTitle("Add role");
    
  }
  
  public void addPages() {
    Log.getLogger().trace("");
    m_Page1 = new RoleWizardPage1("Add role ...", "Add role", "", "", true, false);
    m_Page2 = new PermissionsSelectWizardPage("Add role ...", "Add role", 
      m_AvailablePermissions, null, true);    
    // The order of addPage fixes the page order: name and description first, permission selection
    // second.
    addPage(m_Page1);
    addPage(m_Page2);
  }

  
  
  public String getRoleName() {
    Log.getLogger().trace("");
    
    return m_RoleName;
  }
  
  public String getRoleDescription() {
  
    Log.getLogger().trace("");
    
    return m_RoleDescription;
  }

  /**
   * Null until performFinish has run.
   */
  public SortedSet getGrantedPermissions() {
    
    Log.getLogger().trace("");
    
    return m_GrantedPermissions;
  }
  
}
