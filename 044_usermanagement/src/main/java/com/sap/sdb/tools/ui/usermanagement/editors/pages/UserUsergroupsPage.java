/*
 * Editor page with a two-box grant section pairing a user with usergroups, and a listener handed
 * this page. createContent builds the one-column layout and the section. refresh fills the right
 * box with every usergroup name from the core user management, while the granted set is never
 * filled, so the left box is always set empty and the subtraction step removes nothing. refresh
 * writes to the section created in createContent, so that must run first.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUserUsergroupsListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UserUsergroupsPage extends UMBasePage {
	
	/**
	 * Assigned only in createContent.
	 */
	private GrantBoxesSection usergroupsSection;
	
	public UserUsergroupsPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Member of usergroups"); //$NON-NLS-1$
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
		
		usergroupsSection = new GrantBoxesSection(editor, parent, "Add to Usergroup"); //$NON-NLS-1$
		usergroupsSection.setLeftBoxName("Member of usergruop"); //$NON-NLS-1$
		usergroupsSection.setRightBoxName("Available usergroups"); //$NON-NLS-1$
		usergroupsSection.addSelectionChangeListener(new ChangeUserUsergroupsListener(this));
		usergroupsSection.getSection().layout(true, true);
		addPart(usergroupsSection);
	}

	public void refresh() {
		Log.getLogger().trace();
		
		// 1) Check if user exist
		IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
		// The boxes change only when the resource is a user with a backing user object.
		if(resource instanceof IUser && ((IUser)resource).getUser() != null) {
			((IUser)resource).getUser();
			
			// 2) Granted usergroups are not loaded, the set stays empty
			SortedSet gUsergroups = new TreeSet();

			// 3) Add all available usergroups to section
			SortedSet aUsergroups = new TreeSet();
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			// A failed listing is logged and leaves the available set empty or partial; both boxes
			// are still set.
			try {
				UM_Iterator uIter = um.getUsergroups().iterator();
				while(uIter.hasNext()) {
					aUsergroups.add(uIter.next().getName());
				}
			} catch (UM_Exception e) {
				Log.getLogger().error(e.getMessage(), e);
			}
			
			// 4) Remove all granted usergroups from all available for section
			Iterator iter = gUsergroups.iterator();
			while(iter.hasNext()) {
				aUsergroups.remove(iter.next());
			}
			
			// sets the list of all granted usergroups to usergroups section list
			// sets the list of all available usergroups to usergroups section list
			usergroupsSection.setLeftBoxEntries(gUsergroups);
			usergroupsSection.setRightBoxEntries(aUsergroups);
			usergroupsSection.getSection().layout();
		}
		// Base refresh runs whether or not the resource was a user.
		super.refresh();
	}
}
