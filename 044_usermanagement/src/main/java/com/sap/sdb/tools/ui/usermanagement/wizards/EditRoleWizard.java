/*
 * Lets a user edit a role's name, description and granted permissions in a two-page wizard. The
 * constructor takes the current values, replaces null permission sets with empty TreeSets and
 * drops already granted names from the available set. addPages hands these values to the two
 * pages. performFinish copies the pages' values back into the fields, so the getters return the
 * edited results only after Finish; before that they return the constructor's values.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.PermissionsSelectWizardPage;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.RoleWizardPage1;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class EditRoleWizard extends Wizard implements IWorkbenchWizard {
  private RoleWizardPage1       m_Page1;

  private PermissionsSelectWizardPage     m_Page2;

  private String                m_RoleName;

  private String                m_RoleDescription;

  /**
   * Holds the caller's set itself, not a copy, so the removals in the constructor change the set
   * the caller passed in.
   */
  private SortedSet             m_AvailablePermissions;

  private SortedSet             m_GrantedPermissions;

  
  public EditRoleWizard(String roleName, String roleDescription, SortedSet availablePermission, SortedSet grantedPermissions) {
    super();

    Log.getLogger().trace();

    m_RoleName = roleName;
    m_RoleDescription = roleDescription;
    m_AvailablePermissions = availablePermission;
    m_GrantedPermissions = grantedPermissions;
    
    if(m_AvailablePermissions == null) {
      m_AvailablePermissions = new TreeSet();
    }
    if(m_GrantedPermissions == null) {
      m_GrantedPermissions = new TreeSet();
    }

    /*
     * remove all already granted permission names from available permission names 
     */
    Iterator iter = m_GrantedPermissions.iterator();
    // Removal goes by each granted element's toString(); e.g. available {A,B,C} with granted {B}
    // leaves {A,C}, so a permission never shows on both sides of page 2. A granted name that is
    // not in the available set is passed over without error.
    while(iter.hasNext()) {
      m_AvailablePermissions.remove(iter.next().toString());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace();

    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);

    // Page 1 supplies the name and description, and page 2 supplies the granted set, which
    // replaces the one given to the constructor.
    m_RoleName = m_Page1.getRoleName();
    m_RoleDescription = m_Page1.getRoleDescription();
    m_GrantedPermissions = m_Page2.getGrantedPermissions();
    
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

  setWindowTitle("Edit role");
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  @Override
  public void addPages() {
    Log.getLogger().trace("");

    m_Page1 = new RoleWizardPage1("Edit role ...","Edit role", 
        m_RoleName, m_RoleDescription, true, true);
    // Neither set can be null here, because the constructor substitutes empty TreeSets for null
    // arguments.
    m_Page2 = new PermissionsSelectWizardPage("Edit role ...","Edit role",
        m_AvailablePermissions, m_GrantedPermissions, true);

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
  
  public SortedSet getGrantedPermissions() {
    Log.getLogger().trace("");

    return m_GrantedPermissions;
  }
}
