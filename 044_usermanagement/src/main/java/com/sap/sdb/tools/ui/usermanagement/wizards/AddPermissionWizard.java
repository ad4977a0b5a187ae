/*
 * Single-page wizard that asks for a permission name and description; performFinish copies both
 * from PermissionWizardPage1 and the getters return them afterwards.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.PermissionWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddPermissionWizard extends Wizard implements IWorkbenchWizard {

  private PermissionWizardPage1 m_Page1;
  private String     m_PermissionName;
  private String     m_PermissionDescription;

  public AddPermissionWizard() {
    
  }
  
  /**
   * Returns true without further checks, so the dialog closes once the values are stored.
   */
  public boolean performFinish() {
    Log.getLogger().trace("");
    
    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
    
    m_PermissionName = m_Page1.getPermissionName();
    m_PermissionDescription = m_Page1.getPermissionDescription();
    
    return true;
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace("");
    this.setWindowTitle("Add permission");
    
  }
  
  public void addPages() {
    Log.getLogger().trace("");
    m_Page1 = new PermissionWizardPage1("Add permission ...", "Add permission", "", "", true, false);
    addPage(m_Page1);
  }
  
  /**
   * Returns null if the wizard was cancelled, since only performFinish assigns it.
   */
  public String getPermissionName() {
    Log.getLogger().trace("");
    
    return m_PermissionName;
  }
  
  /**
   * Same rule as getPermissionName: set only by performFinish.
   */
  public String getPermissionDescription() {
    
    Log.getLogger().trace("");
    
    return m_PermissionDescription;
  }
}
