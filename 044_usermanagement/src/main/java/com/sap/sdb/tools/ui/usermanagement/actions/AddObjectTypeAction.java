/*
 * Adds an object type to user management through a wizard, opened when an object types folder or
 * one of its object types is selected. run remembers the folder in m_ResourceObjectTypes.
 * addObjectType then creates the type through the core user's user management and attaches a
 * matching node to that folder, so it relies on run having set the field first.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ObjectType;
import com.sap.sdb.tools.resources.usermanagement.impl.ObjectTypes;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddObjectTypeWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_ObjectType;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AddObjectTypeAction extends BaseResourceAction
{
	/**
	 * Folder node set by the latest run and read by addObjectType.
	 */
	private ObjectTypes m_ResourceObjectTypes;
	
	public void run()
	{
		Log.getLogger().trace("");

		try
		{
			// Get parent
			IResource resource = getFirstSelectedResource();
			// A selected object type is replaced by its folder, so the wizard works from either
			// node.
			if(resource instanceof ObjectType)
			{
				resource = resource.getParent();
			}

			if (resource instanceof ObjectTypes)
			{
				// Store object type resources
				m_ResourceObjectTypes = (ObjectTypes)resource;

				// Instantiate the wizard container with the wizard and open it
				AddObjectTypeWizard wizard = new AddObjectTypeWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				// Add object type to user management
				if (result != Window.CANCEL)
				{
					String m_ObjectTypeName = wizard.getObjectTypeName();
					String m_ObjectTypeDescription = wizard.getObjectTypeDescription();

					// Only a finished wizard reaches this call; cancel adds nothing.
					addObjectType(m_ObjectTypeName, m_ObjectTypeDescription);
				}
			}

		}
		catch (Exception ex)
		{
			Log.getLogger().error("Adding object type failed", ex);
		}
	}

	private void addObjectType(String objectTypeName, String objectTypeDescription)
	{
		Log.getLogger().trace("");
		
		try
		{	
			// Get um usermanagement object
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();

			// Add object type
			UM_ObjectType objectType = um.addObjectType(new UM_Value(objectTypeName), new UM_Value(objectTypeDescription));

			// Add object type resource
			ObjectType resourceObjectType = new ObjectType(objectType);
			m_ResourceObjectTypes.addChild(resourceObjectType);
			// The refresh after adding the child makes the new node show in the tree. A
			// UM_Exception is only logged, so the user sees no error dialog.
			m_ResourceObjectTypes.refresh();
			
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Adding object type failed", e);
		}
	}

}
