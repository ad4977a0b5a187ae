/*
 * Asks for a user name and password on one page so the caller can connect as that user. A caller
 * may preset the name with setUserName before addPages, which passes it to the page. performFinish
 * then overwrites the name and stores the password taken from the page.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ConnectWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Assistent zum Anmelden als Benutzer
 * 
 */
public class ConnectWizard extends Wizard implements IWorkbenchWizard
{
    // allgemeine Seiten des Assistenten
    private ConnectWizardPage1   m_Page1;
    
    /**
     * Both are null unless preset. After a cancelled dialog, getUserName still returns the preset
     * name and getPassword returns null.
     */
    private String          m_UserName;
    private String          m_Password;
    
    public boolean performFinish()
    {
        Log.getLogger().trace("");
        
        ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(null);
        
        m_UserName = m_Page1.getUserName();
        m_Password = m_Page1.getPassword();

        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");
        
        setWindowTitle("Connect as");
    }
    
    public void addPages()
    {
        Log.getLogger().trace("");
        
        // The page receives whatever name was set so far, so setUserName has effect only if called
        // before this point.
        m_Page1 = new ConnectWizardPage1(m_UserName);
        addPage(m_Page1);
    }

    /**
     * Folgeseite anfordern
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        Log.getLogger().trace("");
        
        // With no following page, the dialog offers only Finish.
        return null;
    }
    
    public void setUserName(String userName)
    {
        Log.getLogger().trace("");
        
        m_UserName = userName;
    }

    public String getUserName()
    {
        Log.getLogger().trace("");
        
        return m_UserName;
    }
    
    public String getPassword()
    {
        Log.getLogger().trace("");
        
        return m_Password;
    }
}
