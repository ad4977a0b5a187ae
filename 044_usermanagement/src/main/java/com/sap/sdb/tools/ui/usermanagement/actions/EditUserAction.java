/*
 * Edits the user selected in the tree through a wizard. run reads every role and permission from
 * the core user management, plus the ones the user already holds, and turns each group into a
 * sorted set of names for EditUserWizard. When the wizard finishes, run passes the new name and
 * name sets to updateUser. updateUser compares those sets with the grants read earlier and deletes
 * or adds role and permission objects. It depends on the six fields that run fills, so it must
 * only follow a successful read in the same run.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.User;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.EditUserWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Roles;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class EditUserAction extends BaseResourceAction {

    /**
     * Tree node of the edited user; its parent is refreshed after an update so the view shows the
     * change.
     */
    private User m_ResourceUser;
    /**
     * Model user that receives the rename and the role and permission changes.
     */
    private UM_User m_UMUser;
	/**
	 * All roles known to user management, kept so updateUser can map a chosen name back to a role
	 * object.
	 */
	private UM_Roles m_UMRoles;
	/**
	 * All permissions, used like m_UMRoles to look up chosen permission names.
	 */
	private UM_Permissions m_UMPermissions;
	/**
	 * Roles the user held when run read them; updateUser deletes any of these whose name the
	 * wizard no longer lists.
	 */
	private UM_Roles m_GrantedRoles;
	/**
	 * Permissions the user held when run read them, compared in the same way as m_GrantedRoles.
	 */
	private UM_Permissions m_GrantedPermissions;

    /*
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
    public void run() {
        Log.getLogger().trace();

        try {
            IResource resource = getFirstSelectedResource();
            if (resource instanceof User) {
                m_ResourceUser = (User) resource;
                m_UMUser = m_ResourceUser.getUser();
                String userName = m_UMUser.getName();
                // TreeSet keeps the names in natural string order and drops duplicates, so the
                // wizard gets sorted lists.
                SortedSet availableRoles = new TreeSet();
                SortedSet grantedRoles = new TreeSet();
                SortedSet availablePermissions = new TreeSet();
                SortedSet grantedPermissions = new TreeSet();
        		UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                try {
                	// get available roles and permissions
					m_UMRoles = um.getRoles();
					UM_RolesIterator umrIter = m_UMRoles.iterator();
					m_UMPermissions = um.getPermissions();
					UM_PermissionsIterator umpIter = m_UMPermissions.iterator();
					while ( umrIter.hasNext() ) {
						availableRoles.add(umrIter.next().getName());
					}
					while ( umpIter.hasNext() ) {
						availablePermissions.add(umpIter.next().getName());
					}
					// get the granted
					m_GrantedRoles = m_UMUser.getRoles();
					umrIter = m_GrantedRoles.iterator();
					while ( umrIter.hasNext() ) {
						grantedRoles.add(umrIter.next().getName());
					}
					m_GrantedPermissions = m_UMUser.getPermissions();
					umpIter = m_GrantedPermissions.iterator();
					while ( umpIter.hasNext() ) {
						grantedPermissions.add(umpIter.next().getName());
					}
				} catch (UM_Exception e) {
                    // A read failure is logged and the wizard is not opened, since the
                    // collected names would be incomplete.
                    Log.getLogger().error(e.getMessage(), e);
                    return;
				}
                EditUserWizard wizard = new EditUserWizard(userName, availableRoles, grantedRoles, availablePermissions, grantedPermissions);

                wizard.init(PlatformUI.getWorkbench(), null);
                WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                wizardDialog.create();
                // Any result other than CANCEL counts as finish.
                if (wizardDialog.open() != Window.CANCEL) {
                    //get the new value
                    String fUserName = wizard.getUsername();
                    SortedSet fGrantedRoles = wizard.getGrantedRoles();
                    SortedSet fGrantedPermissions = wizard.getGrantedPermissions();

                    updateUser(fUserName, fGrantedRoles, fGrantedPermissions);
                }
            }
        } catch (Exception ex) {
            Log.getLogger().error("Edit user failed", ex);
        }
    }

    /**
     * Applies the wizard result as a difference. For example, with granted roles {A, B} and a
     * wizard set {B, C}, A is deleted, B is taken out of the set and left alone, and C, the only
     * name left, is added. Permissions follow the same steps. The passed sets lose every name the
     * user already had.
     */
    private void updateUser(String name, SortedSet roles, SortedSet permissions) {
        Log.getLogger().trace("");
        try {
            m_UMUser.updateValue(name);
			// check the current roles
			UM_RolesIterator gumrIter = m_GrantedRoles.iterator();
			while ( gumrIter.hasNext() ) {
				// if the new roles do not contain this role, it must be deleted
				UM_Role r = gumrIter.next();
				// A false result means the name is missing from the new set, so the role goes; a
				// true result also removes the name so the add loop below skips it.
				if ( roles.remove(r.getName()) == false ) {
					m_UMUser.deleteRole(r);
				} // else the role is already given within the user
			}
			// add the remaining roles
			Iterator rIter = roles.iterator();
			while (rIter.hasNext() ) {
				String s = rIter.next().toString();
				// The chosen name is mapped back to a role object from the full list read in run.
				UM_Role r = m_UMRoles.getRole(s);
				m_UMUser.addRole(r);
			}
			// check the current permissions
			UM_PermissionsIterator gumpIter = m_GrantedPermissions.iterator();
			while ( gumpIter.hasNext() ) {
				// if the new permissions do not contain this permission, it must be deleted
				UM_Permission p = gumpIter.next();
				if ( permissions.remove(p.getName()) == false ) {
					m_UMUser.deletePermission(p);
				} // else the permission is already given within the user
			}
			// add the remaining permissions
			Iterator pIter = permissions.iterator();
			while (pIter.hasNext() ) {
				String s = pIter.next().toString();
				UM_Permission p = m_UMPermissions.getPermission(s);
				m_UMUser.addPermission(p);
			}
            // Reached only if every model call above succeeded.
            m_ResourceUser.getParent().refresh();
        } catch (UM_Exception e) {
            // A failing call stops the remaining steps; changes made before it are not undone
            // here.
            Log.getLogger().error("Update user failed", e);
        }
    }
}
