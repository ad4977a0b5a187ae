/*
 * Collects a DQE name on a single NewDQEPage. addPages builds the page and init sets the window
 * title. performFinish clears the error message of the current page, copies the name into a field
 * and returns true so the wizard closes; getDQEName then hands that name to the caller.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.NewDQEPage;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class NewDQEWizard extends Wizard implements IWorkbenchWizard {
  private NewDQEPage	m_Page1;

  /**
   * Stays null unless performFinish has run, which is what getDQEName returns after a cancel.
   */
  private String		m_DQEName;

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace();

    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);

    m_DQEName = m_Page1.getDQEName();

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

    setWindowTitle("New DQE");
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  public void addPages() {
    Log.getLogger().trace();

    m_Page1 = new NewDQEPage("New DQE ...", "New DQE");

    addPage(m_Page1);
  }

  public String getDQEName() {
    Log.getLogger().trace();

    return m_DQEName;
  }

}
