/*
 * Shows one selection page for sharing a landscape with users or usergroups. addPages builds the
 * page with two empty TreeSets and its labels. performFinish only clears the current page's error
 * message and returns true, which closes the wizard. It reads nothing from the page and stores no
 * result, so callers get no selection back through this class.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SelectWizardPage;

import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class ShareLandscapeWizard extends Wizard implements IWorkbenchWizard	{
  private SelectWizardPage m_Page1;
  private String landscapeName;

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.Wizard#performFinish()
   */
  public boolean performFinish() {
    Log.getLogger().trace("");

    ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);

    return true;
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
   *      org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    Log.getLogger().trace("");

    setWindowTitle("Share landscape");
  	}

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  public void addPages() {
    Log.getLogger().trace("");

    // Both lists start empty because new TreeSets are passed; nothing fills them here, and the two
    // labels are passed exactly as written.
    m_Page1 = new SelectWizardPage("Share landscape ...", "Share landscape", new TreeSet(), new TreeSet(), true, "Share to user/usergruop", "Available user/usergroups");
    addPage(m_Page1);
  	}
}
