package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUsergroupWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Single-page usergroup editor. Finish reads nothing and always returns true.
 */
public class EditSQLUsergroupWizard extends Wizard implements IWorkbenchWizard {

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace();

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

  	setWindowTitle("Edit usergroup");
  }
  
  public void addPages() {
    Log.getLogger().trace();

    // The page lives only in this local variable, so nothing reads it back later.
    SQLUsergroupWizardPage1 m_Page1 = new SQLUsergroupWizardPage1(
    		true, "Edit usergroup ...", "Edit usergroup ...", "");

    addPage(m_Page1);
  }
}
