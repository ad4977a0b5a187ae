/*
 * Single-page wizard that asks for a landscape name; performFinish copies the name from
 * LandscapeNameWizardPage1, and getLandscapeName returns it afterwards.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.LandscapeNameWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddLandscapeWizard extends Wizard implements IWorkbenchWizard {

  private String     landscapeName;

  private LandscapeNameWizardPage1 m_Page1;
  
  public AddLandscapeWizard() {
    
  }
  
  /**
   * Clears the current page's error message, stores the page's name and returns true, so the
   * dialog closes.
   */
  public boolean performFinish() {
    Log.getLogger().trace("");
    
    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
    
    landscapeName = m_Page1.getName();

    return true;
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace("");
    this.setWindowTitle("Add landscape");    
  }
  
  public void addPages() {
    Log.getLogger().trace("");
    
    m_Page1 = new LandscapeNameWizardPage1("Add landscape ...", "Add landscape", "", true);
    addPage(m_Page1);    
  }
  
  /**
   * Returns null until the wizard finishes, so a cancelled dialog yields null.
   */
  public String getLandscapeName() {
    Log.getLogger().trace("");
    
    return landscapeName;
  }
}
