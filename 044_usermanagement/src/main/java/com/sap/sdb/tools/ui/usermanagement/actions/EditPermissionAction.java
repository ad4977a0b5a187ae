/*
 * Edits the name and description of the first selected permission through a wizard. run stores the
 * Permission resource and its UM_Permission in fields for updatePermission to use, pre-fills the
 * wizard, and on any result other than CANCEL applies the entered values. After the update
 * attempt, the parent resource is refreshed.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.Permission;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditPermissionWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates dialogue to edit permission.
 */
public class EditPermissionAction extends BaseResourceAction {

	/**
	 * Filled in by run before updatePermission runs; updatePermission relies on both being set for
	 * the current selection.
	 */
	private Permission m_ResourcePermission;
	private UM_Permission m_UMPermission;

	@Override
	public void run() {
		
        Log.getLogger().trace();

        try 
    	{
    		IResource resource = getFirstSelectedResource();
            if (resource instanceof Permission) 
            {
            	m_ResourcePermission = (Permission) resource;
    			m_UMPermission = m_ResourcePermission.getPermission();

    			String umPermName = m_UMPermission.getName();
    			// Unlike the object type action, the description is passed to the wizard as it is,
    			// without toString.
    			String umPermDesc = m_UMPermission.getDescription();

    			EditPermissionWizard wizard = new EditPermissionWizard(umPermName, umPermDesc);
        		wizard.init(PlatformUI.getWorkbench(), null);
        		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        		wizardDialog.create();
        		
        		if (wizardDialog.open() != WizardDialog.CANCEL) {
        			
        			String permName = wizard.getPermissionName();
        			String permDesc = wizard.getPermissionDescription();
        			
        			updatePermission(permName, permDesc);
        		}
            }
        } 
        catch (Exception ex) 
        {
            Log.getLogger().error("Edit permission failed", ex);
        }
	}
	
    private void updatePermission(String name, String description)
    {
    	Log.getLogger().trace();

    	try
    	{
    		// A UM_Exception here is logged with its own message. Execution still goes on to the
    		// refresh below.
    		m_UMPermission.updateNameAndDescription(name, description);
    	}
    	catch (UM_Exception e)
    	{
    		Log.getLogger().error(e.getMessage(), e);
    	}
    	
    	// The refresh runs whether or not the update succeeded.
    	m_ResourcePermission.getParent().refresh();
    }

	
}
