/*
 * Lets the user choose which connection keys are assigned to a database and applies the choice
 * when the dialog finishes. setDatabase and setActivePart must be called before the page is built
 * and before finishing, because the page and the actions use their values. performFinish takes the
 * page's selection and first deletes keys that are assigned but deselected. It then assigns keys
 * that are selected but not yet assigned, and finally refreshes the database resource.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.Selection;
import com.sap.sdb.tools.ui.usermanagement.actions.DeleteConnectionKeyAction;
import com.sap.sdb.tools.ui.usermanagement.actions.RefreshDatabaseAction;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.AssignConnectionKeyPage;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKeys;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Assistent um Verbindungsschlüssel einer MAXDB zuzuordnen
 */
public class AssignConnectionKeyWizard extends Wizard implements IWorkbenchWizard
{
    private IWorkbenchPart      m_part;
    
    private DatabaseMaxDB       m_ResDatabase = null;
    private UM_DatabaseMaxDB    m_Database = null;
    
    /**
     * Holds the page's selection once performFinish has started, and is null before that.
     */
    private Selection[]         m_Selection;

    private AssignConnectionKeyPage     m_Page1;
    
    public boolean performFinish()
    {
        Log.getLogger().trace();
        
        ((WizardPage)getContainer().getCurrentPage()).setErrorMessage(null);
        
        m_Selection = m_Page1.getSelection();

        try
        {
        	// zunächst die abgewählten, bereits zugeordneten Schlüssel löschen
            UM_ConnectionKeys conKeysAssigned = m_Database.getConnectionKeysAssigned();
            
    		for (int i = 0; i < m_Selection.length; i++)
    		{
    			Selection selectionItem = m_Selection[i];
    			if (!selectionItem.m_Selected)
    				if (isAssigned(conKeysAssigned, selectionItem.m_Text))
    	            {
    					// A deselected entry without a resource is skipped, and its key stays
    					// assigned.
    					if (selectionItem.m_Resource == null)
    						continue;

    					DeleteConnectionKeyAction action = new DeleteConnectionKeyAction();
    					action.setActivePart(m_part);
    					// If a delete fails, the dialog stays open, and the remaining deletes, the
    					// assign pass and the refresh do not run.
    					if (action.run(selectionItem.m_Resource) == false)
    						return false;
    	            }
    		}
    		
   			for (int i = 0; i < m_Selection.length; i++)
   			{
   				Selection selectionItem = m_Selection[i];
   				if (selectionItem.m_Selected)
   					if (!isAssigned(conKeysAssigned, selectionItem.m_Text))
   					{
   						// zuerst den eingetragenen Schlüssel nur suchen
   						UM_ConnectionKey conKey = (m_Database.getConnectionKeys(selectionItem.m_BasicName)).getFirstConnectionKey();
   						m_Database.assignConnectionKey(conKey);
   					}
   			}

   			RefreshDatabaseAction action = new RefreshDatabaseAction();
            action.setActivePart(m_part);
            action.run(m_ResDatabase);
        }
        catch (UM_Exception e)
        {
            Log.getLogger().error("Add login failed", e);            	
            ((WizardPage)getContainer().getCurrentPage()).setErrorMessage("Add login failed: " + e.getMessage());
            // Returning false keeps the dialog open with the message shown. Deletes and
            // assignments made before the exception are not undone here.
            return false;
        }

        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace();
        
        setWindowTitle("Add login");
    }

    public void setActivePart(IWorkbenchPart targetPart)
    {
    	m_part = targetPart;
    }

    public void setDatabase(DatabaseMaxDB resDatabase, UM_DatabaseMaxDB database)
    {
        Log.getLogger().trace();
        
        m_ResDatabase = resDatabase;
        m_Database = database;
    }
    
    public void addPages()
    {
        Log.getLogger().trace();
        
        m_Page1 = new AssignConnectionKeyPage("Add login...", "Add login", m_ResDatabase, m_Database);
        addPage(m_Page1);
    }
    
    public Selection[] getSelection()
    {
        Log.getLogger().trace();
        
        return m_Selection;
    }
    
	private boolean isAssigned(UM_ConnectionKeys conKeys, String searchedConKey)
	{
        Log.getLogger().trace();
		
        // A linear scan that compares names with exact equality, so any difference in case or
        // spacing counts as not assigned.
        for (UM_Iterator iter = conKeys.iterator(); iter.hasNext();)
        {
    		UM_ConnectionKey conKey = (UM_ConnectionKey) iter.next();
    		if (conKey.getName().equals(searchedConKey))
    			return true;
        }
        return false;
	}
}
