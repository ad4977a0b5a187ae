/*
 * Shows which roles have a permission and lets the user change that through a GrantBoxesSection.
 * createContent builds the section with its two box labels and registers a
 * ChangePermissionToRolesListener bound to this page. refresh fills the left box with the names of
 * roles that use the permission. It fills the right box with all other role names from the core
 * user's user management, then lays out the section again and calls UMBasePage.refresh.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangePermissionToRolesListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_RolesIterator;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page to set the grants for a permission.
 * 
 */
public class PermissionRolesPage extends UMBasePage {
	/**
	 * Part to modify the grants from the permission.
	 */
	private GrantBoxesSection part1;

	/**
	 * Create a new page instance with the given form editor and the given parant composite.
	 * 
	 * @param editor Form editor the page should belong to.
	 * @param parent Parent composite the page should use.
	 */
	public PermissionRolesPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Grant Permission to Roles");
		
		Log.getLogger().trace();
	}

	@Override
	public void createContent(Composite parent) {
		Log.getLogger().trace();

		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);
		
		// The box names are set before the layout call below, so the label changes are part of
		// that layout pass.
		this.part1 = new GrantBoxesSection(this.editor, parent, "Grant Permission to Role");
		this.part1.setLeftBoxName("Roles with this permission");
		this.part1.setRightBoxName("Roles without this permission");
		// Add and remove requests from the boxes go to this listener, which is given this page.
		this.part1.addSelectionChangeListener(new ChangePermissionToRolesListener(this));
		// The layout is forced on the section and all its descendants, so the new box labels are
		// sized.
		this.part1.getSection().layout(true, true);
		addPart(this.part1);
	}
	
	@Override
	public void refresh() {
		Log.getLogger().trace();
		
		try {
			IResource resource = ((ResourceEditorInput)this.editor.getEditorInput()).getResource();
			if(resource instanceof IPermission && ((IPermission)resource).getPermission() != null) {
				UM_Permission umPermission = ((IPermission)resource).getPermission();
				
				// TreeSet keeps the role names sorted and drops duplicates, so each box lists each
				// name once, in natural string order.
				SortedSet gRoles = new TreeSet();
				UM_RolesIterator rIter = umPermission.getRolesUsingPermission().iterator();
				while(rIter.hasNext()) {
					gRoles.add(rIter.next().getName());
				}
				
				SortedSet aRoles = new TreeSet();
				UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
				rIter = um.getRoles().iterator();
				while(rIter.hasNext()) {
					aRoles.add(rIter.next().getName());
				}
				// Example: the user management holds roles A, B and C, and only B uses the
				// permission. The left box gets {B}, and removing B from {A, B, C} leaves {A, C}
				// for the right box.
				Iterator iter = gRoles.iterator();
				while(iter.hasNext()) {
					aRoles.remove(iter.next());
				}
				
				this.part1.setLeftBoxEntries(gRoles);
				this.part1.setRightBoxEntries(aRoles);
				
				// Laid out again after both boxes change, since their contents may now have
				// different sizes.
				this.part1.getSection().layout();
			}
		} catch (UM_Exception e) {
			// A UM_Exception is only logged. The boxes keep their previous entries and
			// super.refresh below still runs.
			Log.getLogger().error(e.getMessage(), e);
		}
		
		// Reached on every path, including when the resource is not a permission or the lookup
		// failed.
		super.refresh();
	}
}
