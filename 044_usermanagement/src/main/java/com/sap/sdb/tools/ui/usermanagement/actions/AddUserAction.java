/*
 * Collects the names of all roles and permissions from the core user's user management and offers
 * them in a wizard. When the wizard is confirmed, it creates the named user with the chosen grants
 * and adds it as a child of the selected users folder. run resolves the selection to a Users
 * folder and stores it, together with the fetched role and permission collections, in fields that
 * addUserToUM reads afterwards, so addUserToUM depends on run having filled them. Failures in
 * either step are logged, not raised.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.User;
import com.sap.sdb.tools.resources.usermanagement.impl.Users;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.AddUserWizard;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permissions;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Roles;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a  wizard to add a new database user
 */
public class AddUserAction extends BaseResourceAction
{
    /**
     * Users folder that the new User resource is added under; set in run before the wizard opens.
     */
    private Users m_ResourceUsers;
    /**
     * Role collection read in run; addUserToUM resolves each granted role name through it.
     */
    private UM_Roles m_UMRoles;
    /**
     * Permission collection read in run; addUserToUM resolves each granted permission name through
     * it.
     */
    private UM_Permissions m_UMPermissions;

    /**
     * Run the action
     */
    public void run()
    {
        Log.getLogger().trace("");

        try
        {

            IResource resource = this.getFirstSelectedResource();
            // Selecting a single user works like selecting its folder, because the User's parent
            // is taken as the target.
            if (resource instanceof User)
                resource = resource.getParent();

            if (resource instanceof Users)
            {
                m_ResourceUsers = (Users)resource;

                // The sorted sets give the wizard each name once and in sorted order, whatever
                // order the iterators return.
                SortedSet availableRoles = new TreeSet();
                SortedSet availablePermissions = new TreeSet();

                // retrieve available permissions and roles
                UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                // If reading roles or permissions fails, the error is only logged and the wizard
                // still opens with whatever names were collected before the failure, possibly
                // none.
                try
                {
                    m_UMRoles = um.getRoles();
                    UM_RolesIterator umrIter = m_UMRoles.iterator();

                    m_UMPermissions = um.getPermissions();
                    UM_PermissionsIterator umpIter = m_UMPermissions.iterator();

                    while (umrIter.hasNext())
                    {
                        availableRoles.add(umrIter.next().getName());
                    }

                    while (umpIter.hasNext())
                    {
                        availablePermissions.add(umpIter.next().getName());
                    }
                }
                catch (UM_Exception e)
                {
                    Log.getLogger().error(e.getMessage(), e);
                }

                AddUserWizard wizard = new AddUserWizard(availableRoles, availablePermissions);
                wizard.init(PlatformUI.getWorkbench(), null);
                WizardDialog wizardDialog = new WizardDialog(getWorkbenchWindow().getShell(), wizard);
                wizardDialog.create();
                // Any result other than CANCEL counts as confirmation, so the user is created only
                // when the wizard finishes.
                if (wizardDialog.open() != WizardDialog.CANCEL)
                {
                    String username = wizard.getUsername();
                    SortedSet grantedRoles = wizard.getGrantedRoles();
                    SortedSet grantedPermissions = wizard.getGrantedPermissions();
                    this.addUserToUM(username, grantedRoles, grantedPermissions);
                }



            }
        }
        catch (Exception ex)
        {
            Log.getLogger().error("Add user failed", ex);
        }
    }

    /**
     * Add user to database and user management resource tree
     * @param sUserName     New user's name
     * @param grantedRoles Set of granted roles for this user
     * @param grantedPermissions Set of granted permissions for this user
     */
    private void addUserToUM(String sUserName, SortedSet grantedRoles, SortedSet grantedPermissions)
    {
        Log.getLogger().trace("");

        try
        {
            UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();

            // The user is created before any grant. If a later grant throws, the user stays in
            // user management with the grants made so far, and the catch skips adding it to the
            // resource tree.
            UM_User newUser = um.addUser(sUserName);

            // grant roles
            if (grantedRoles != null)
            {
                Iterator iter = grantedRoles.iterator();

                // Each chosen name is looked up again in the role collection fetched in run;
                // toString turns the set element back into the name.
                while (iter.hasNext())
                    newUser.addRole(m_UMRoles.getRole(iter.next().toString()));
            }

            //grant permissions
            if (grantedPermissions != null)
            {
                Iterator iter = grantedPermissions.iterator();

                // Permissions are resolved the same way, through the collection fetched in run.
                while (iter.hasNext())
                    newUser.addPermission(m_UMPermissions.getPermission(iter.next().toString()));
            }

            // Wraps the new user as a resource, adds it under the folder and refreshes the folder
            // so the tree shows it.
            User resourceUser = new User(newUser, 0);
            m_ResourceUsers.addChild(resourceUser);
            m_ResourceUsers.refresh();
        }
        catch (UM_Exception e)
        {
           Log.getLogger().error("Add user failed", e);
        }

    }

}
