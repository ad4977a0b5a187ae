package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.SQLUsergroupWizardPage1;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class AddSQLUsergroupWizard extends Wizard implements IWorkbenchWizard
{

    public boolean performFinish()
    {
        Log.getLogger().trace("");
                
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");
        
        setWindowTitle("Add usergroup");
    }

    public void addPages()
    {
        Log.getLogger().trace("");
        
        SQLUsergroupWizardPage1 m_Page1 = new SQLUsergroupWizardPage1( true, "Add usergroup ...", "Add usergroup ...", "");
        
        addPage( m_Page1);
    }
    
}
