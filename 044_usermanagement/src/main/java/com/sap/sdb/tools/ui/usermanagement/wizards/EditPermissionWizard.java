/*
 * Edits the name and description of a permission on a single page prefilled with the constructor's
 * values. performFinish copies what the page holds back into the same fields. The getters
 * therefore return the edited values after Finish and the original ones if the dialog was
 * cancelled.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.PermissionWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Assistent zum Bearbeiten von Berechtigungen
 */
public class EditPermissionWizard extends Wizard implements IWorkbenchWizard
{
    // allgemeine Seiten des Assistenten
    private PermissionWizardPage1   m_Page1;
    
    private String                  m_PermissionName;
    private String                  m_PermissionDescription;
    
    public EditPermissionWizard(String name, String description)
    {
        Log.getLogger().trace();
        
        // Stored before any page exists, so addPages can pass them to the page as its starting
        // text.
        m_PermissionName = name;
        m_PermissionDescription = description;
    }
                                    
    
    public boolean performFinish()
    {
        Log.getLogger().trace();
        
        ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(null);

        // The page's current values replace the constructor values, even if nothing was changed.
        m_PermissionName = m_Page1.getPermissionName();
        m_PermissionDescription = m_Page1.getPermissionDescription();
        
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");
        
        setWindowTitle("Add permission");
    }
    
    public void addPages()
    {
        Log.getLogger().trace("");
        
        // The page gets both original values and two true flags. The flags' effect is decided
        // inside PermissionWizardPage1.
        m_Page1 = new PermissionWizardPage1("Edit permission ...",
                "Edit permission",
                m_PermissionName, m_PermissionDescription, true, true);        
        addPage(m_Page1);
    }
    
    public String getPermissionName()
    {
        Log.getLogger().trace("");
        
        return m_PermissionName;
    }
    
    public String getPermissionDescription()
    {
        Log.getLogger().trace("");
        
        return m_PermissionDescription;
    }
}
