/*
 * Shows, on a usergroup editor page, the permissions granted to the edited usergroup and those
 * still available, in the two boxes of a grant section. createContent builds a one-column layout
 * and the section and registers a listener that is handed this page. refresh reads the group's
 * permission names and all permission names from the core user management, sorts them, removes the
 * granted ones from the full list and fills the boxes. refresh writes into the section created by
 * createContent, so that call must come first.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeUsergroupPermissionsListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UsergroupPermissionsPage extends UMBasePage {

	/**
	 * Left box is granted permissions, right box the rest; assigned only in createContent.
	 */
	private GrantBoxesSection permissionsSection;
	
	public UsergroupPermissionsPage(UMPageEditor editor, Composite parent) {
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
		parent.setLayout(layout);
		
		permissionsSection = new GrantBoxesSection(editor, parent, "Grant Permissions"); //$NON-NLS-1$
		permissionsSection.setLeftBoxName("Granted Permissions"); //$NON-NLS-1$
		permissionsSection.setRightBoxName("Available Permission"); //$NON-NLS-1$
		permissionsSection.addSelectionChangeListener(new ChangeUsergroupPermissionsListener(this));
		permissionsSection.getSection().layout(true, true);
		addPart(permissionsSection);
	}

	public void refresh() {
		Log.getLogger().trace();
		
		try {
			// 1) Check if usergroup exist
			IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
			// Only a usergroup resource with a backing usergroup object is reloaded; otherwise the
			// boxes keep their previous entries.
			if(resource instanceof IUsergroup && ((IUsergroup)resource).getUsergroup() != null) {
				UM_Usergroup umUsergroup = ((IUsergroup)resource).getUsergroup();
				
				// 2) Add all granted permissions to section
				SortedSet gPermissions = new TreeSet();
				UM_PermissionsIterator pIter = umUsergroup.getPermissions().iterator();
				while(pIter.hasNext()) {
					gPermissions.add(pIter.next().getName());
				} 

				// 3) Add all available permissions to section
				SortedSet aPermissions = new TreeSet();
				UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
				// Listing all permissions is guarded separately: its failure is logged, the
				// granted box is still filled, and the available box stays empty or partial.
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
			// A failure reading the group's own permissions skips filling both boxes and is only
			// logged.
			Log.getLogger().error(e.getMessage(), e);
		}
		// Base refresh runs on every path.
		super.refresh();
	}

}
