/*
 * Adds a role to user management through a wizard, opened when a roles folder or one of its roles
 * is selected. run stores the folder and the current permissions, then gives the wizard the sorted
 * permission names. addRole creates the role, grants each chosen permission by looking its name up
 * in the stored permissions, and adds a node for the role under the folder. addRole therefore
 * depends on both fields having been set by run.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.Role;
import com.sap.sdb.tools.resources.usermanagement.impl.Roles;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddRoleWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class AddRoleAction extends BaseResourceAction
{
	private Roles m_ResourceRoles;
	/**
	 * Permissions read by run; addRole resolves each granted name against this object.
	 */
	private UM_Permissions m_UMPermissions;
	
	/**
	 * Suppresses the warnings from the raw SortedSet and TreeSet used to pass names to and from
	 * the wizard.
	 */
	@SuppressWarnings("unchecked")
	public void run()
	{
		Log.getLogger().trace("");

		try
		{
			// get parent
			IResource resource = getFirstSelectedResource();
			if (resource instanceof Role)
			{
				resource = resource.getParent();
			}

			if (resource instanceof Roles)
			{
				// Store role resources
				m_ResourceRoles = (Roles)resource;

				// Get permissions
				SortedSet	availablePermissions = new TreeSet();
				UM_Usermanagement um;
				um = CorePlugin.getCoreUser().getUserManagement();
				try
				{
					// get UMPermissions
					m_UMPermissions = um.getPermissions();

					// Fill list of permissions
					UM_PermissionsIterator iter = m_UMPermissions.iterator();
					// The names go into a TreeSet, so the wizard lists them sorted and without
					// duplicates. If reading fails, the error is logged and the wizard still opens
					// with the names collected so far.
					while (iter.hasNext())
					{
						availablePermissions.add(iter.next().getName());
					}
				}
				catch (UM_Exception e)
				{
					Log.getLogger().error(e.getMessage(), e);
				}

				// Instantiates the wizard container with the wizard and opens it
				AddRoleWizard wizard = new AddRoleWizard(availablePermissions);
				wizard.init(PlatformUI.getWorkbench(), null);
				WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
				wizardDialog.create();
				int result = wizardDialog.open();

				if (result != Window.CANCEL)
				{
					String roleName = wizard.getRoleName();
					String roleDescription = wizard.getRoleDescription();
					SortedSet grantedPermissions = wizard.getGrantedPermissions();

					// Add  new role resource
					addRole(roleName, roleDescription, grantedPermissions);
				}
			}
		}
		catch (Exception ex)
		{
			Log.getLogger().error(ex.getMessage(), ex);
		}
	}

	private void addRole(String roleName, String roleDescription, SortedSet grantedPermissions)
	{
		Log.getLogger().trace();

		try
		{	
			// Get um usermanagement object
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();

			// Create role
			UM_Role role = um.addRole(roleName,roleDescription);

			// Grant permissions if any exist
			if (grantedPermissions != null)
			{
				// Grant permission one by one
				Iterator iter = grantedPermissions.iterator();
				// Names are granted in sorted order, e.g. a set of A and B grants A then B. The
				// role already exists at this point, so a UM_Exception during a grant leaves it
				// created but skips adding its tree node.
				while (iter.hasNext())
				{
					String s = iter.next().toString();
					UM_Permission p = m_UMPermissions.getPermission(s);
					role.addPermission(p);				
				}
				
			}

			// Create role resource
			Role resRole = new Role(role);
			// The node is added and the folder refreshed so the new role shows in the tree.
			m_ResourceRoles.addChild(resRole);
			m_ResourceRoles.refresh();
		}
		catch (UM_Exception e)
		{
			Log.getLogger().error("Add role failed - addRole Method", e);
		}
	}
}
