/*
 * Shows, on an editor page, which permissions the edited user holds and which it could still be
 * given, in the two boxes of a grant section. createContent builds a one-column layout and the
 * section once, and registers a listener that is handed this page. refresh reads the user's own
 * permissions and the full permission list from the core user management, sorts both by name and
 * fills the boxes. refresh writes into the section field that createContent sets, so createContent
 * must run first.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUserPermissionsListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UserPermissionsPage extends UMBasePage {
	
	/**
	 * Left box lists granted names and right box the remaining ones; it is assigned only in
	 * createContent.
	 */
	private GrantBoxesSection permissionsSection;
	
	public UserPermissionsPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Permissions"); //$NON-NLS-1$
		Log.getLogger().trace();
	}

	public void createContent(Composite parent) {
		Log.getLogger().trace();
		
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		// One column with zero top and bottom margins lets the single section take the page width.
		parent.setLayout(layout);
		
		permissionsSection = new GrantBoxesSection(editor, parent, "Grant Permissions"); //$NON-NLS-1$
		permissionsSection.setLeftBoxName("Granted Permissions"); //$NON-NLS-1$
		permissionsSection.setRightBoxName("Available Permission"); //$NON-NLS-1$
		permissionsSection.addSelectionChangeListener(new ChangeUserPermissionsListener(this));
		permissionsSection.getSection().layout(true, true);
		addPart(permissionsSection);
	}

	public void refresh() {
		Log.getLogger().trace();
		
		try {
			// 1) Check if user exist
			IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
			// Only a user resource with a backing user object is shown; otherwise the boxes keep
			// what they last showed and only the base refresh runs.
			if(resource instanceof IUser && ((IUser)resource).getUser() != null) {
				UM_User umUser = ((IUser)resource).getUser();
				
				// 2) Add all granted permissions to section
				SortedSet gPermissions = new TreeSet();
				UM_PermissionsIterator pIter = umUser.getPermissions().iterator();
				while(pIter.hasNext()) {
					gPermissions.add(pIter.next().getName());
				} 

				// 3) Add all available permissions to section
				SortedSet aPermissions = new TreeSet();
				UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
				// A failure to list all permissions is logged without aborting: the granted box is
				// still filled and the available box stays empty or partial.
				try {
					pIter = um.getPermissions().iterator();
					while(pIter.hasNext()) {
						aPermissions.add(pIter.next().getName());
					}
				} catch (UM_Exception e) {
					Log.getLogger().error(e.getMessage(), e);
				}
				
				// 4) Remove all granted permissions from all available for section
				Iterator iter = gPermissions.iterator();
				while(iter.hasNext()) {
					aPermissions.remove(iter.next());
				}
				
				// Set values 
				// sets the list of all granted permissions to the left box
				// sets the list of all available permissions to the right box
				permissionsSection.setLeftBoxEntries(gPermissions);
				permissionsSection.setRightBoxEntries(aPermissions);
				permissionsSection.getSection().layout();
			}
		} catch (UM_Exception e) {
			// An error while reading the user's own permissions skips filling both boxes; it is
			// only logged.
			Log.getLogger().error(e.getMessage(), e);
		}
		// Base refresh runs on every path, whether or not a user was found.
		super.refresh();
	}

}
