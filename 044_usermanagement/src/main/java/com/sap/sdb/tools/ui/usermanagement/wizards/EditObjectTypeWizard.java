/*
 * Edits the name and description of an object type on a single page prefilled with the values
 * given to the constructor. performFinish replaces the stored values with what the page holds. The
 * getters therefore return the edited values after Finish and the constructor's values after
 * Cancel.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.ObjectTypeWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class EditObjectTypeWizard extends Wizard implements IWorkbenchWizard
{
    // allgemeine Seiten des Assistenten
    private ObjectTypeWizardPage1   m_Page1;
    
    private String                  m_ObjectTypeName;
    private String                  m_ObjectTypeDescription;
    
    public EditObjectTypeWizard(String name, String description)
    {
        Log.getLogger().trace("");
        
        // These values prefill the page in addPages, and the constructor ensures they are set
        // before that call.
        m_ObjectTypeName = name;
        m_ObjectTypeDescription = description;
    }
                                    
    
    public boolean performFinish()
    {
        Log.getLogger().trace("");
        
        ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);

        // Whatever the page holds replaces the constructor values, even if nothing was changed.
        m_ObjectTypeName = m_Page1.getObjectTypeName();
        m_ObjectTypeDescription = m_Page1.getObjectTypeDescription();
        
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");
        
        setWindowTitle("Add object type");
    }
    
    public void addPages()
    {
        Log.getLogger().trace("");
        
        m_Page1 = new ObjectTypeWizardPage1("Edit object type ... ",
                "Edit object type",
                m_ObjectTypeName, m_ObjectTypeDescription, true, true);        
        addPage(m_Page1);
    }

    /**
     * Folgeseite anfordern
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        Log.getLogger().trace("");
        
        // Null for every page makes this a one-page dialog with no Next step.
        return null;
    }
    
    public String getObjectTypeName()
    {
        Log.getLogger().trace("");
        
        return m_ObjectTypeName;
    }
    
    public String getObjectTypeDescription()
    {
        Log.getLogger().trace("");
        
        return m_ObjectTypeDescription;
    }
}
