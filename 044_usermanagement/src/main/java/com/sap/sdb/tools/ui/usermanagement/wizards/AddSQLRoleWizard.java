/*
 * Collects a role name through SQLRoleWizardPage1 and exposes it through getRoleName once
 * performFinish has run.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLRoleWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Single-page wizard titled "Add role". Finishing keeps the role name.
 */
public class AddSQLRoleWizard extends Wizard implements IWorkbenchWizard {

    private SQLRoleWizardPage1 m_Page1 = null;

    /**
     * Starts as an empty string, not null, so a cancelled wizard yields an empty name.
     */
    private String m_RoleName = "";

    /**
     * Reads the name from the page and returns true, so Finish always closes the dialog.
     */
    public boolean performFinish() {
        Log.getLogger().trace("");
        m_RoleName = m_Page1.getRoleName();
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        Log.getLogger().trace("");
        this.setWindowTitle("Add role");
    }

    public void addPages() {
        Log.getLogger().trace("");
        m_Page1 = new SQLRoleWizardPage1(true);
        addPage(m_Page1);
    }

    public String getRoleName() {
        Log.getLogger().trace("");
        return m_RoleName;
    }
}
