/*
 * Wraps AssignLoginPage in a one-page JFace wizard and keeps the result for the caller.
 * setDatabase must be called before the pages are added, because addPages passes the stored
 * resource and database into the page constructor. On finish, the page's rows and check states are
 * copied into m_Selection, which getSelection returns. m_Selection stays null when the dialog is
 * cancelled.
 */
package com.sap.sdb.tools.resources.usermanagement.ui;

import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.resources.usermanagement.helper.Selection;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AssignLoginWizard extends Wizard implements IWorkbenchWizard {
	private DatabaseMaxDB m_ResDatabase = null;
	private UM_DatabaseMaxDB m_Database = null;
	/**
	 * Set only in performFinish.
	 */
	private Selection[] m_Selection;
	private AssignLoginPage m_Page1;
	
    public AssignLoginWizard() {
    }
   
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // Clears any error on the current page, then copies the table's state into the wizard
        // before the dialog closes. Returning true lets the dialog close.
        Log.getLogger().trace();
        
        ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
        m_Selection = m_Page1.getSelection();
        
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
        // Both arguments are ignored, and only the window title is set.
        setWindowTitle("Add login");
    }

    public void setDatabase(DatabaseMaxDB resDatabase, UM_DatabaseMaxDB database) {
        Log.getLogger().trace();
        m_ResDatabase = resDatabase;
        m_Database = database;
    }
    
    public void addPages() {
        Log.getLogger().trace();
        // Uses the values from the earlier setDatabase call. If setDatabase was skipped, both are
        // null.
        m_Page1 = new AssignLoginPage("Add login...", "Add login", m_ResDatabase, m_Database);
        addPage(m_Page1);
    }

    public Selection[] getSelection() {
        Log.getLogger().trace();
        return m_Selection;
    }
}
