package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLRoleWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Single-page wizard titled "Add role". Finishing keeps no values in the wizard itself.
 */
public class AddSQLRoleWizard extends Wizard implements IWorkbenchWizard {

    public boolean performFinish() {
        Log.getLogger().trace("");
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        Log.getLogger().trace("");
        this.setWindowTitle("Add role");
    }

    public void addPages() {
        Log.getLogger().trace("");
        // The page is held only in the wizard's page list, not in a field.
        SQLRoleWizardPage1 m_Page1 = new SQLRoleWizardPage1(true);
        addPage(m_Page1);
    }
}
