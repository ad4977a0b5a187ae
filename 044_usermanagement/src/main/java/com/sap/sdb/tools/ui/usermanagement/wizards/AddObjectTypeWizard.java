/*
 * Single-page wizard that asks for an object type name and description and keeps both after Finish
 * for the caller to read through the getters.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ObjectTypeWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddObjectTypeWizard extends Wizard implements IWorkbenchWizard {

  private ObjectTypeWizardPage1 m_Page1;
  private String     m_ObjectTypeName;
  private String     m_ObjectTypeDescription;

  public AddObjectTypeWizard() {
    
  }
  
  /**
   * Clears the current page's error message, then copies name and description from the page.
   */
  public boolean performFinish() {
    Log.getLogger().trace("");
    
    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
    
    m_ObjectTypeName = m_Page1.getObjectTypeName();
    m_ObjectTypeDescription = m_Page1.getObjectTypeDescription();
    
    return true;
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace("");
    this.setWindowTitle("Add object type");
    
  }
  
  public void addPages() {
    Log.getLogger().trace("");
    m_Page1 = new ObjectTypeWizardPage1("Add object type ... ", "Add object type", 
      "", "", true, false);
    addPage(m_Page1);
  }
  
  /**
   * Returns null for every page; JFace's WizardPage.getNextPage asks the wizard, so for a page
   * using that default no page follows and the single page is the last one.
   */
  public IWizardPage getNextPage(IWizardPage page) {
    Log.getLogger().trace("");
    
    return (null);
  }
  
  /**
   * Null until performFinish has run, for instance after Cancel.
   */
  public String getObjectTypeName() {
    
    Log.getLogger().trace("");
    
    return m_ObjectTypeName;
  }
  
  public String getObjectTypeDescription() {
    
    Log.getLogger().trace("");
    
    return m_ObjectTypeDescription;
  }
}
