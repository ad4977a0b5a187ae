/*
 * Shows the roles granted to the edited user and the roles still available, in the two boxes of a
 * grant section. createContent lays out one column, creates the section and registers a listener
 * that is handed this page. refresh collects the user's role names and every role name from the
 * core user management, removes the granted ones from the full list and hands both sorted sets to
 * the section. refresh uses the section created in createContent, so that call order is required.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUserRolesListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UserRolesPage extends UMBasePage {
	
	/**
	 * Assigned only in createContent; left box is granted roles, right box is the rest.
	 */
	private GrantBoxesSection rolesSection;
	
	public UserRolesPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Roles"); //$NON-NLS-1$
		Log.getLogger().trace();
	}

	public void createContent(Composite parent) {
		Log.getLogger().trace();
		
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);
		
		rolesSection = new GrantBoxesSection(editor, parent, "Grant Roles"); //$NON-NLS-1$
		rolesSection.setLeftBoxName("Granted Roles"); //$NON-NLS-1$
		rolesSection.setRightBoxName("Available Roles"); //$NON-NLS-1$
		rolesSection.addSelectionChangeListener(new ChangeUserRolesListener(this));
		rolesSection.getSection().layout(true, true);
		addPart(rolesSection);
	}

	public void refresh() {
		Log.getLogger().trace();
		
		try {
			// 1) Check if user exist
			IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
			// Nothing is reloaded unless the input is a user resource whose backing user object
			// exists.
			if(resource instanceof IUser && ((IUser)resource).getUser() != null) {
				UM_User umUser = ((IUser)resource).getUser();
				
				// 2) Add all granted roles to section
				SortedSet gRoles = new TreeSet();
				UM_RolesIterator rIter = umUser.getRoles().iterator();
				while(rIter.hasNext()) {
					gRoles.add(rIter.next().getName());
				} 

				// 3) Add all available roles to section
				SortedSet aRoles = new TreeSet();
				UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
				// Listing all roles may fail on its own; the error is logged and the granted roles
				// are still shown, with the available box empty or partial.
				try {
					rIter = um.getRoles().iterator();
					while(rIter.hasNext()) {
						aRoles.add(rIter.next().getName());
					}
				} catch (UM_Exception e) {
					Log.getLogger().error(e.getMessage(), e);
				}
				
				// 4) Remove all granted roles from all available for section
				Iterator iter = gRoles.iterator();
				while(iter.hasNext()) {
					aRoles.remove(iter.next());
				}
				
				// sets the list of all granted roles to roles section list
				// sets the list of all available roles to roles section list
				rolesSection.setLeftBoxEntries(gRoles);
				rolesSection.setRightBoxEntries(aRoles);
				rolesSection.getSection().layout();
			}
		} catch (UM_Exception e) {
			// A failure reading the user's roles leaves both boxes untouched and is only logged.
			Log.getLogger().error(e.getMessage(), e);
		}
		
		// Runs after every path, including the logged-error one.
		super.refresh();
	}
}
