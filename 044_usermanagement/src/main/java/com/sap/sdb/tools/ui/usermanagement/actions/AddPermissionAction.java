/*
 * Adds a permission to user management through a wizard, opened when a permissions folder or one
 * of its permissions is selected. run stores the folder in m_ResourcePermissions and passes the
 * wizard's name and description to addPermission. addPermission creates the permission through the
 * core user's user management and adds a node for it under the stored folder, so it relies on run
 * having set the field.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.Permission;
import com.sap.sdb.tools.resources.usermanagement.impl.Permissions;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddPermissionWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;
import com.sap.sdb.tools.usermanagement.UM_Value;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AddPermissionAction extends BaseResourceAction
{	
	/**
	 * Folder node set by the latest run and used by addPermission to attach the new node.
	 */
	private Permissions m_ResourcePermissions;
	
	public void run()
	{
		Log.getLogger().trace("");

		try
		{
			// get parent
			IResource resource = getFirstSelectedResource();
			// A selected permission is replaced by its folder, so both kinds of node lead to the
			// same wizard.
			if(resource instanceof Permission)
			{
				resource = resource.getParent();
			}

			if (resource instanceof Permissions)
			{
				// Store permission resources
				m_ResourcePermissions = (Permissions)resource;

				// Instantiate the wizard container with the wizard and open it
				AddPermissionWizard wizard = new AddPermissionWizard();
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				if (result != Window.CANCEL)
				{
					// The wizard strings are wrapped in UM_Value here; addPermission hands their
					// toString() forms to user management.
					UM_Value permissionName = new UM_Value(wizard.getPermissionName());
					UM_Value permissionDescription = new UM_Value(wizard.getPermissionDescription());

					addPermission(permissionName,permissionDescription);
				}
			}
		}
		catch (Exception ex)
		{
			// Failures are logged with the exception's own message; no dialog is shown.
			Log.getLogger().error(ex.getMessage(), ex);
		}

	}

	private void addPermission(UM_Value name, UM_Value description)
	{
		Log.getLogger().trace();
		
		try
		{	
			// Get um usermanagement object
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();

			// Add permission
			UM_Permission permission = um.addPermission(name.toString(),description.toString());

			// Add permission resource
			Permission resourcePermission = new Permission(permission);

			m_ResourcePermissions.addChild(resourcePermission);
			// The folder is refreshed after the child is added so the new permission appears in
			// the tree.
			m_ResourcePermissions.refresh();
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error(e.getMessage(), e);
		}
	}
}
