/*
 * Edits a user in three wizard pages: the user name, the granted roles and the directly granted
 * permissions. The constructor stores the four sets, replaces nulls with empty TreeSets and
 * removes granted roles from the available roles. When the wizard moves to the permissions page,
 * getNextPage looks up each role granted on page 2 through the core user management and hides
 * every permission those roles already carry. performFinish copies the name, roles and permissions
 * from the pages into fields that the getters read.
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

public class EditUserWizard extends Wizard implements IWorkbenchWizard {
	private UserWizardPage1	   m_Page1;
	private RoleSelectWizardPage 	  m_Page2;
	private PermissionsSelectWizardPage m_Page3;

	private String					  m_Username = "";
	
	/**
	 * Like the other three sets, this is the caller's set and not a copy; the constructor changes
	 * only m_AvailableRoles.
	 */
	private SortedSet				  m_AvailableRoles;
	private SortedSet				  m_AvailablePermissions;
	private SortedSet				  m_GrantedRoles;
	private SortedSet				  m_GrantedPermissions;
	
	public EditUserWizard(String userName, SortedSet availableRoles, SortedSet grantedRoles, 
			SortedSet availablePermissions, SortedSet grantedPermissions) {
		super();
		
		Log.getLogger().trace("");

		m_Username = userName;
		
		m_AvailableRoles = availableRoles;
		m_GrantedRoles = grantedRoles;
		m_AvailablePermissions = availablePermissions;
		m_GrantedPermissions = grantedPermissions;

		if(m_AvailableRoles == null) {
			m_AvailableRoles = new TreeSet();
		}
		if(m_GrantedRoles == null) {
			m_GrantedRoles = new TreeSet();
		}
		if(m_AvailablePermissions == null) {
			m_AvailablePermissions = new TreeSet();
		}
		if(m_GrantedPermissions == null) {
			m_GrantedPermissions = new TreeSet();
		}
		
		/*
		 * remove all already granted role names from available role names 
		 */
		Iterator iter = m_GrantedRoles.iterator();
		while(iter.hasNext()) {
			// Only roles are pruned here; e.g. available roles {R1,R2} with granted {R2} leaves
			// {R1}. Permissions are pruned later in getNextPage, once the granted roles are known.
			m_AvailableRoles.remove(iter.next().toString());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		Log.getLogger().trace("");

		((WizardPage) getContainer().getCurrentPage()).setErrorMessage(null);
		
		m_Username = m_Page1.getUsername();
		// These assignments replace the constructor's sets, so the getters return the pages'
		// results only after Finish.
		m_GrantedRoles = m_Page2.getGrantedRoles();
		m_GrantedPermissions = m_Page3.getGrantedPermissions(); 
		
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 *      org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Log.getLogger().trace("");
		
		setWindowTitle("Edit user");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		Log.getLogger().trace("");
		
		m_Page1 = new UserWizardPage1("Edit user ...", "Edit user", 
				m_Username, true, true);
		m_Page2 = new RoleSelectWizardPage("Edit user ...", "Edit user", 
				m_AvailableRoles, m_GrantedRoles, true);
		m_Page3 = new PermissionsSelectWizardPage("Edit user ...", "Edit user", 
				m_AvailablePermissions, m_GrantedPermissions, true);
		
		addPage(m_Page1);
		addPage(m_Page2);
		addPage(m_Page3);
	}
	
	/**
	 * Before the permissions page is shown, removes the permissions that the
	 * granted roles already provide from the granted and available permissions.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		Log.getLogger().trace("");
		
		IWizardPage nextPage = super.getNextPage(page);
		
		// This runs on every move to the permissions page. Removals are made on fresh copies of
		// the original sets, so a role that is ungranted afterwards gives its names back.
		if(nextPage instanceof PermissionsSelectWizardPage) {
			// The copies are taken from the fields, which this method never prunes. Page 3 gets
			// the copies at once, so it is reset even when no role is granted.
			SortedSet availablePermissions = new TreeSet(m_AvailablePermissions);
			SortedSet grantedPermissions = new TreeSet(m_GrantedPermissions);
			m_Page3.setAvailablePermissions(availablePermissions);
			m_Page3.setGrantedPermissions(grantedPermissions);
			// The user management is fetched on each call instead of being kept in a field.
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
	        UM_Roles roles;
	        UM_RolesIterator umrIter;
            UM_Role role;
            UM_PermissionsIterator umpIter;
            String s;
			Iterator gRolesIter = m_Page2.getGrantedRoles().iterator();
			while(gRolesIter.hasNext()) {
				try {
					// getRoles is called with one granted role name and yields a collection of
					// roles; the permissions of every role in it are removed.
					roles = um.getRoles(gRolesIter.next().toString());
					umrIter = roles.iterator();
					while(umrIter.hasNext()) {
						role = umrIter.next();
						umpIter = role.getPermissions().iterator();
						
						while(umpIter.hasNext()) {
							// Example: granted permissions {P1,P2}, available {P3,P4}, and a
							// granted role carrying P2 and P4 give page 3 granted {P1} and
							// available {P3}.
							grantedPermissions.remove(umpIter.next().getName());
						}
						// A fresh iterator is needed because the loop above has used up the first
						// one.
						umpIter = role.getPermissions().iterator();
						while(umpIter.hasNext()) {
							s = umpIter.next().getName();
							availablePermissions.remove(s);
						}
	                }
					// The sets are handed over again after each role name, so the page holds the
					// latest state whether or not its setters copy them.
					m_Page3.setAvailablePermissions(availablePermissions);
					m_Page3.setGrantedPermissions(grantedPermissions);
				} catch (UM_Exception e) {
					Log.getLogger().error(e.getMessage(), e);
				}
			}
		}
		
		// The page order is unchanged; the method only prepares page 3 before returning the next
		// page chosen by super.
		return nextPage;
	}
	
	public String getUsername() {
		Log.getLogger().trace("");

		return m_Username;
	}
	
	public SortedSet getGrantedPermissions() {
		Log.getLogger().trace("");

		return m_GrantedPermissions;
	}

	public SortedSet getGrantedRoles() {
		Log.getLogger().trace("");

		return m_GrantedRoles;
	}

}
