package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUserEditWizardPage1;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUserWizardPage2;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Edits an SQL user. Finish collects nothing from the pages and always returns true.
 */
public class EditSQLUserWizard extends Wizard implements IWorkbenchWizard {

  private String username = "";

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

    setWindowTitle("Edit user");
  }

  public void addPages() {
    Log.getLogger().trace();

    // The username is read only when the pages are built. setUsername must be called before
    // addPages to reach the first page. A null username throws here, and the default "" is passed
    // through as is.
    SQLUserEditWizardPage1 m_Page1 = new SQLUserEditWizardPage1(true, username.toString());
    SQLUserWizardPage2 m_Page2 = new SQLUserWizardPage2(true, "Edit user ...", "Edit user ...");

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
}
