/*
 * Edits a role's name, description and granted permissions. run gathers the names of all
 * permissions known to user management and those granted to the role, each into a sorted TreeSet,
 * and shows both in the wizard. updateRole then applies the result. It relies on run's fields:
 * m_UMRole, m_GrantedPermissions for the grants before editing, and m_UMPermissions to look up
 * newly chosen names.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.Role;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditRoleWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Edit role
 */
public class EditRoleAction extends BaseResourceAction {
	
	private Role m_ResourceRole;
	/**
	 * The full permission list, kept so updateRole can turn a chosen name back into a
	 * UM_Permission.
	 */
	private UM_Permissions m_UMPermissions;
	/**
	 * The role's grants as they were when the wizard opened, which updateRole compares against the
	 * wizard's result.
	 */
	private UM_Permissions m_GrantedPermissions;
	private UM_Role m_UMRole;
	
	@Override
	public void run() {
		
        Log.getLogger().trace("");

        try 
    	{
    		IResource resource = getFirstSelectedResource();
            if (resource instanceof Role) 
            {
            	m_ResourceRole = (Role) resource;
    			m_UMRole = m_ResourceRole.getRole();

    			String umRoleName = m_UMRole.getName();
    			String umRoleDesc = m_UMRole.getDescription();
    			
    			/*
    			 *  Available Permissions 
    			 */
    			SortedSet availablePermissions = new TreeSet();
    			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
    			
        		// If reading the available permissions fails, the error is logged and the wizard
        		// still opens with whatever names were collected.
        		try
        		{
        			m_UMPermissions = um.getPermissions();
        			
        			UM_PermissionsIterator apIter = m_UMPermissions.iterator();
        			while (apIter.hasNext())
        			{
        				availablePermissions.add(apIter.next().getName());
        			}
        		}
        		catch (UM_Exception e)
        		{
        			Log.getLogger().error(e.getMessage(), e);
        		}
        		
        		/*
        		 *  Granted Permissions
        		 */
        		SortedSet grantedPermissions = new TreeSet();
        		// Grants are read outside the inner try, so a failure here skips the wizard and
        		// lands in the outer catch.
        		m_GrantedPermissions = m_UMRole.getPermissions();
        		UM_PermissionsIterator gpIter = m_GrantedPermissions.iterator();
        		while (gpIter.hasNext())
        		{
        			grantedPermissions.add(gpIter.next().getName());
        		}
        			
        		EditRoleWizard wizard = new EditRoleWizard(umRoleName, umRoleDesc, availablePermissions, grantedPermissions);
        		wizard.init(PlatformUI.getWorkbench(), null);
        		WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
        		wizardDialog.create();
        		
        		if (wizardDialog.open() != WizardDialog.CANCEL) {
        			
        			String roleName = wizard.getRoleName();
        			String roleDesc = wizard.getRoleDescription();
        			SortedSet roleGrantedPermissions = wizard.getGrantedPermissions();
        			
        			updateRole(roleName, roleDesc, roleGrantedPermissions);
        		}
            }
        } 
        catch (Exception ex) 
        {
            Log.getLogger().error(ex.getMessage(), ex);
        }
	}
	
    /**
     * Works out the change as a set difference over names. Each old grant is removed from the
     * permissions set; a grant that is no longer present is deleted from the role, and what is
     * left in the set is added as new. For example, old grants {A, B} and a chosen set {B, C}: A
     * is deleted, B is kept and dropped from the set, and C is added. The permissions set passed
     * in is emptied of kept names along the way.
     */
    private void updateRole(String name, String description, SortedSet permissions)
    {
    	Log.getLogger().trace();

    	try
    	{
    		m_UMRole.updateNameAndDescription(name, description);

    		// delete permissions
    		UM_PermissionsIterator gumpIter = m_GrantedPermissions.iterator();
    		while (gumpIter.hasNext())
    		{
    			UM_Permission p = gumpIter.next();
    			// remove returns true only when the name was chosen again, so that grant is kept
    			// and is not added a second time.
    			if (!permissions.remove(p.getName()))
    			{
    				m_UMRole.deletePermission(p);
    			}
    		}
    			
    		// add new permissions
    		Iterator iter = permissions.iterator();
    		while (iter.hasNext())
    		{
    			String s = iter.next().toString();
    			// The name is looked up in the full list loaded by run.
    			UM_Permission p = m_UMPermissions.getPermission(s);
    			m_UMRole.addPermission(p);
    		}
    		
    		// The parent is refreshed only after every change has succeeded. A UM_Exception skips
    		// the refresh.
    		m_ResourceRole.getParent().refresh();
    	}
    	catch (UM_Exception e)
    	{
    		Log.getLogger().error("Add role failed - addRole Method", e);
    	}
    }
}
