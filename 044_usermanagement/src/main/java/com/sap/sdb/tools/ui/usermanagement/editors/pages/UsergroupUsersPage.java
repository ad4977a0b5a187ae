/*
 * Shows which users belong to a usergroup and which do not, as two lists in a GrantBoxesSection
 * whose moves are handed to a ChangeUsergroupUsersListener. createContent must run before refresh,
 * because refresh writes into the section it builds. refresh reads the usergroup from the editor
 * input, gathers member names and all user names into sorted sets, subtracts the members from all
 * users, and pushes both sets to the section.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUsergroupUsersListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page for managing users that have this usergroup assigned.
 */
public class UsergroupUsersPage extends UMBasePage {

	/**
	 * Null until createContent runs; refresh dereferences it without a check.
	 */
	private GrantBoxesSection usersSection;
	
	/**
	 * Constructor.
	 * 
	 * @param editor The parent editor.
	 * @param parent The parent composite.
	 */
	public UsergroupUsersPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Members");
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
			
		// create add users section
		usersSection = new GrantBoxesSection(editor, parent, "Add user");
		usersSection.setLeftBoxName("Members");
		usersSection.setRightBoxName("Available users");
		// The section calls this listener on each double-click or arrow move and moves the row
		// only if the listener does not throw.
		usersSection.addSelectionChangeListener(new ChangeUsergroupUsersListener(this));
		usersSection.getSection().layout(true, true);
		addPart(usersSection);
	}
	
	/**
	 * Refreshes the page depending on underlying data.
	 */
	public void refresh() {
		Log.getLogger().trace();
		try {
			IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();
			// An unsaved group (null usergroup) or another resource type leaves both lists
			// untouched, though super.refresh still runs.
			if (resource instanceof IUsergroup && ((IUsergroup) resource).getUsergroup() != null) {
				UM_Usergroup umUsergroup = ((IUsergroup) resource).getUsergroup();

				// fill users to group table
				SortedSet gUsers = new TreeSet();
				// TreeSet keeps names sorted and collapses duplicate names into one entry.
				UM_Iterator uIter = umUsergroup.getUsers().iterator();
				while (uIter.hasNext()) {
					gUsers.add(uIter.next().getName());
				}
				// get users from table users and remove entries from above table
				SortedSet aUsers = new TreeSet();
				UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
				// If listing all users fails, the error is logged and the right list stays empty
				// while members still show.
				try {
					uIter = um.getUsers().iterator();
					while (uIter.hasNext()) {
						aUsers.add(uIter.next().getName());
					}
				} catch (UM_Exception e) {
					Log.getLogger().error(e.getMessage(), e);
				}
				// Members {ann, bob} and all users {ann, bob, carl} leave only {carl} as
				// available.
				Iterator iter = gUsers.iterator();
				while (iter.hasNext()) {
					aUsers.remove(iter.next());
				}
				usersSection.setLeftBoxEntries(gUsers);
				usersSection.setRightBoxEntries(aUsers);
				usersSection.getSection().layout();					
			}
		} catch (UM_Exception e) {
			// A failure while reading members skips updating both lists.
			Log.getLogger().error(e.getMessage(), e);
		}
		super.refresh();
	}
}
