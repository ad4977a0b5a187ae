/*
 * Asks for the old password and a new SQL password on one page and keeps both for the caller after
 * the dialog finishes. performFinish copies the two values from the page, and the getters return
 * them, or empty strings if the dialog was cancelled.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLPasswordChangeWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Assistent zum Ändern des SQL-Passworts
 */
public class ChangeSQLPasswordWizard extends Wizard implements IWorkbenchWizard
{
    // allgemeine Seiten des Assistenten
    private SQLPasswordChangeWizardPage1 m_Page1;

    private String m_OldPassword = "";
    private String m_NewPassword = "";
    
    public boolean performFinish()
    {
        Log.getLogger().trace("");
        
        ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(null);

        m_OldPassword = m_Page1.getOldPassword();
        m_NewPassword = m_Page1.getNewPassword();

        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");
        
        setWindowTitle("Change password");
    }
    
    public void addPages()
    {
        Log.getLogger().trace("");
        
        // The page is created only here, so performFinish relies on addPages having run first.
        m_Page1 = new SQLPasswordChangeWizardPage1(true);
        addPage(m_Page1);
    }

    /**
     * Folgeseite anfordern
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        Log.getLogger().trace("");
        
        // Returning null for every page leaves nothing after the first, so the dialog never offers
        // Next.
        return null;
    }

    public String getOldPassword()
    {
        Log.getLogger().trace("");

        return m_OldPassword;
    }

    public String getNewPassword()
    {
        Log.getLogger().trace("");

        return m_NewPassword;
    }
}
