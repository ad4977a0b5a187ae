/*
 * Edits the name and description of the first selected object type through a wizard. run stores
 * the resource and its UM_ObjectType in fields, fills the wizard with the current values, and,
 * unless the dialog is cancelled, passes the entered values to updateObjectType. updateObjectType
 * writes them and refreshes the resource's parent. It depends on run having set both fields first.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ObjectType;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditObjectTypeWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates dialog to edit object type.
 */
public class EditObjectTypeAction extends BaseResourceAction {
	
	/**
	 * Set by run and read by updateObjectType, so they stay valid only for the selection of the
	 * most recent run.
	 */
	private ObjectType m_ResourceObjectType;
	private UM_ObjectType m_UMObjectType;

	@Override
	public void run() {
		
        Log.getLogger().trace("");

        try 
    	{
    		IResource resource = getFirstSelectedResource();
            if (resource instanceof ObjectType) 
            {
            	m_ResourceObjectType = (ObjectType) resource;
            	m_UMObjectType = m_ResourceObjectType.getObjectType();

    			String umObjectTypeName = m_UMObjectType.getName();
    			// toString is applied to the description, so a null description ends in the catch
    			// below and no wizard is shown.
    			String umObjectTypeDesc = m_UMObjectType.getDescription().toString();

    			EditObjectTypeWizard wizard = new EditObjectTypeWizard(umObjectTypeName, umObjectTypeDesc);
        		wizard.init(PlatformUI.getWorkbench(), null);
        		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        		wizardDialog.create();
        		
        		// Any result other than CANCEL, such as OK from Finish, counts as accepted.
        		if (wizardDialog.open() != WizardDialog.CANCEL) {
        			
        			String objectTypeName = wizard.getObjectTypeName();
        			String objectTypeDesc = wizard.getObjectTypeDescription();
        			
        			updateObjectType(objectTypeName, objectTypeDesc);
        		}
            }
        } 
        catch (Exception ex) 
        {
            Log.getLogger().error("Edit object type failed", ex);
        }
	}
	
    private void updateObjectType(String name, String description)
    {
    	Log.getLogger().trace("");

    	try
    	{
    		// A failed update is only logged.
    		m_UMObjectType.updateNameAndDescription(name, description);
    	}
    	catch (UM_Exception e)
    	{
    		Log.getLogger().error(e.getMessage(), e);
    	}
    	
    	// The parent is refreshed even when the update failed, so the tree shows whatever the
    	// stored values now are.
    	m_ResourceObjectType.getParent().refresh();
    }
}
