/*
 * Shows the roles granted to the edited usergroup next to the roles it does not yet have, in the
 * two boxes of a grant section. createContent sets a one-column layout, creates the section and
 * registers a listener that is handed this page. refresh gathers the group's role names and every
 * role name from the core user management into sorted sets, subtracts the first from the second
 * and hands both to the section. refresh depends on the section field set by createContent.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUsergroupRolesListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UsergroupRolesPage extends UMBasePage {
	
	/**
	 * Assigned only in createContent; left box is granted roles, right box is the remaining ones.
	 */
	private GrantBoxesSection rolesSection;
	
	public UsergroupRolesPage(UMPageEditor editor, Composite parent) {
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
		rolesSection.addSelectionChangeListener(new ChangeUsergroupRolesListener(this));
		rolesSection.getSection().layout(true, true);
		addPart(rolesSection);
	}

	public void refresh() {
		Log.getLogger().trace();
		
		try {
			// 1) Check if usergroup exist
			IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
			// Reloads only for a usergroup resource whose backing object exists.
			if(resource instanceof IUsergroup && ((IUsergroup)resource).getUsergroup() != null) {
				UM_Usergroup umUsergroup = ((IUsergroup)resource).getUsergroup();
				
				// 2) Add all granted roles to section
				SortedSet gRoles = new TreeSet();
				UM_RolesIterator rIter = umUsergroup.getRoles().iterator();
				while(rIter.hasNext()) {
					gRoles.add(rIter.next().getName());
				} 

				// 3) Add all available roles to section
				SortedSet aRoles = new TreeSet();
				UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
				// A failure listing all roles is logged on its own; the granted roles still appear
				// and the available box stays empty or partial.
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
			// A failure reading the group's roles leaves both boxes as they were; it is only
			// logged.
			Log.getLogger().error(e.getMessage(), e);
		}
		// Base refresh runs on every path, including after a logged error.
		super.refresh();
	}
}
