/*
 * Runs a three-step dialog for a new user: a name page, a role selection page and a permission
 * selection page, fed from the role and permission sets given to the constructor. When the dialog
 * moves to the permission page, getNextPage asks the core plugin's user management for the
 * permissions of each granted role. It removes those permissions from a copy of the available set,
 * so the permission page offers only what the chosen roles do not already grant. performFinish
 * then copies the name and both granted sets for the caller to read through the getters.
 */
package com.sap.sdb.tools.ui.usermanagement.wizards;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.PermissionsSelectWizardPage;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.RoleSelectWizardPage;
import com.sap.sdb.tools.ui.usermanagement.wizards.pages.UserWizardPage1;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Roles;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Assistent zum Hinzufügen eines neuen Benutzers
 */
public class AddUserWizard extends Wizard implements IWorkbenchWizard
{
    // allgemeine Seiten des Assistenten
    private UserWizardPage1               m_Page1;
    private RoleSelectWizardPage          m_Page2;
    private PermissionsSelectWizardPage   m_Page3;

    private String                        m_Username          = "";
    /**
     * Never null after construction, because a null argument is replaced by an empty TreeSet. The
     * permission set itself is not changed, because getNextPage filters a copy of it.
     */
    private SortedSet                     m_AvailableRoles;
    private SortedSet                     m_AvailablePermissions;

    /**
     * Null until performFinish runs, so callers must read them only after the dialog has finished.
     */
    private SortedSet                     m_GrantedRoles;
    private SortedSet                     m_GrantedPermissions;

    public AddUserWizard(SortedSet availableRoles, SortedSet availablePermissions)
    {
        Log.getLogger().trace("");

        m_AvailableRoles = availableRoles;
        m_AvailablePermissions = availablePermissions;

        if (m_AvailableRoles == null)
        {
            m_AvailableRoles = new TreeSet();
        }

        if (m_AvailablePermissions == null)
        {
            m_AvailablePermissions = new TreeSet();
        }
    }

    public boolean performFinish()
    {
        Log.getLogger().trace("");

        ((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
        m_Username = m_Page1.getUsername();
        m_GrantedRoles = m_Page2.getGrantedRoles();
        m_GrantedPermissions = m_Page3.getGrantedPermissions();

        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        Log.getLogger().trace("");

        setWindowTitle("Add user");
    }

    public void addPages()
    {
        Log.getLogger().trace("");

        // m_Username is still empty here because nothing sets it before addPages, so the name page
        // opens blank. Both selection pages get null as their fourth argument.
        m_Page1 = new UserWizardPage1("Add user ...",
                "Add user", m_Username, true, false);
        m_Page2 = new RoleSelectWizardPage("Add user ...",
                "Add user", m_AvailableRoles, null, true);
        m_Page3 = new PermissionsSelectWizardPage("Add user ...",
                "Add user", m_AvailablePermissions, null, true);

        addPage(m_Page1);
        addPage(m_Page2);
        addPage(m_Page3);
    }

    /**
     * Folgeseite anfordern
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        Log.getLogger().trace("");

        // The base class picks the next page in the order the pages were added. This override only
        // adjusts the permission page and then returns that page unchanged.
        IWizardPage nextPage = super.getNextPage(page);

        // die Berechtigungen müssen noch die Rollen bekannt sein, um die vorhandenen Rechte nachzufiltern
        if (nextPage instanceof PermissionsSelectWizardPage)
        {
            UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
            // Each visit starts from a fresh copy. Going back, changing roles and coming forward
            // again therefore recomputes the filter from the full set instead of from an already
            // filtered one.
            SortedSet availablePermissions = new TreeSet(m_AvailablePermissions);
            m_Page3.setAvailablePermissions(availablePermissions);

            for (Iterator gRolesIter = m_Page2.getGrantedRoles().iterator(); gRolesIter.hasNext();)
            {
                try
                {
                    // Each granted role entry is looked up by its string form. A lookup may return
                    // several roles, and every permission of each is removed by name. Example:
                    // available P1, P2 and P3 with one granted role holding P2 leaves P1 and P3 on
                    // offer.
                    UM_Roles roles = um.getRoles(gRolesIter.next().toString());

                    for (UM_RolesIterator umrIter = roles.iterator(); umrIter.hasNext();)
                    {
                        UM_Role role = umrIter.next();

                        for (UM_PermissionsIterator umpIter = role.getPermissions().iterator(); umpIter.hasNext();)
                        {
                            availablePermissions.remove(umpIter.next().getName());
                        }
                    }

                    m_Page3.setAvailablePermissions(availablePermissions);
                    // Each successful role lookup also resets the page's granted permissions to an
                    // empty set. Earlier picks on the permission page are dropped whenever at
                    // least one role is granted.
                    m_Page3.setGrantedPermissions(new TreeSet());
                }
                catch (UM_Exception e)
                {
                    // A failing role lookup is only logged, and the loop goes on with the next
                    // role. Permissions of that role not yet removed stay on offer.
                    Log.getLogger().error(e.getMessage(), e);
                }
            }
            // permissions still granted from an earlier visit are taken out of the fresh available set
            m_Page3.setGrantedPermissions(m_Page3.getGrantedPermissions());
        }

        return nextPage;
    }

    public String getUsername()
    {
        Log.getLogger().trace("");

        return m_Username;
    }

    public SortedSet getGrantedPermissions()
    {
        Log.getLogger().trace("");

        return m_GrantedPermissions;
    }

    public SortedSet getGrantedRoles()
    {
        Log.getLogger().trace("");

        return m_GrantedRoles;
    }
}
