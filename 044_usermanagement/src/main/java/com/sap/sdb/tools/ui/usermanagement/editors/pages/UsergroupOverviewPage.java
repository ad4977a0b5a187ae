/*
 * Overview page of a usergroup editor, with a general section for name and description and a table
 * of the group's permissions showing name, description and granting user. createContent stores the
 * usergroup resource in a field, builds both sections and fills the table once; text changes in
 * the general section mark it dirty and notify the editor. refresh reloads the table only while
 * the page is stale. doSave writes the new name to the backing usergroup, marks the page stale so
 * the next refresh reloads, and shows an error dialog when the rename fails.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.TableSection;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.UsergroupGeneralSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UsergroupOverviewPage extends UMBasePage {
	
	private UsergroupGeneralSection generalSection;
	private TableSection permissionsSection;
	/**
	 * Set in createContent only when the input is a usergroup resource; createContent and refresh
	 * read it afterwards.
	 */
	private IUsergroup usergroup;

	public UsergroupOverviewPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Overview"); //$NON-NLS-1$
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
		
		// Get resource from input
		IEditorInput input = editor.getEditorInput();
		IResource resource = ((ResourceEditorInput)input).getResource();
		if(resource instanceof IUsergroup) {
			usergroup = (IUsergroup)resource;
		}
		
		// General Section
		generalSection = new UsergroupGeneralSection(editor, parent, "General"); //$NON-NLS-1$
		// Each text change marks the general section dirty and fires the editor's dirty
		// notification.
		generalSection.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				generalSection.markDirty();
				((UMPageEditor)editor).fireEditorDirty();				
			}
		});
		addPart(generalSection);
		
		// Permissions Section
		permissionsSection = new TableSection(editor, parent, "Permissions", //$NON-NLS-1$
				"Usergroup has no permissions.", new String[] { "Name", "Description", "Granted by user" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		permissionsSection.getSection().layout(true, true);
		addPart(permissionsSection);
		
		// Initial fill of the table; later reloads go through refresh. Without a backing usergroup
		// the table is left as created.
		try {
			if(usergroup.getUsergroup() != null) {
				permissionsSection.setPermissions(usergroup.getUsergroup().getAllPermissions());
			}
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
	}

	public void refresh() {
		try {
			// Reloads only when stale; if the backing usergroup is gone, null is passed to the
			// table instead of a permission list.
			if (isStale()) {
				if(usergroup.getUsergroup() == null) {
					permissionsSection.setPermissions(null);
				}
				else {
					permissionsSection.setPermissions(usergroup.getUsergroup().getAllPermissions());
				}
			}
		} catch (UM_Exception e) {
			Log.getLogger().error(e.getMessage(), e);
		}
		super.refresh();
	}
	
	public void doSave(IProgressMonitor monitor) {
		monitor.beginTask("update usergroup", 1); //$NON-NLS-1$
		IEditorInput input = editor.getEditorInput();
		IResource resource = ((ResourceEditorInput)input).getResource();
		String name = null;
		
		// Saving needs a usergroup resource with a backing object; otherwise the monitor is marked
		// canceled and the base save is skipped.
		if(resource instanceof IUsergroup && ((IUsergroup)resource).getUsergroup() != null) {
			name = generalSection.getUsergroupName();
			generalSection.getUsergroupDescription();
			UM_Usergroup umUsergroup = ((IUsergroup)resource).getUsergroup();
			try {
				// Only the name is written back; on success the page becomes stale so the next
				// refresh re-reads the permissions.
				umUsergroup.updateName(name);
				markStale();
			} catch (UM_Exception ex) {
				monitor.setCanceled(true);
				Log.getLogger().error(ex.getMessage(), ex);
				// A duplicate-name error gets a dialog naming the rejected name, any other error
				// points to the log; in both cases the monitor is canceled and the method returns
				// before the base save and monitor.done.
				if (ex.errorCode() == UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE) {
					MessageDialog.openError(null, 
							"Error", //$NON-NLS-1$
							"Usergroup's name \"" + name + //$NON-NLS-1$
							"\" exist already in usermanagement. Choose another name for this usergroup."); //$NON-NLS-1$
				} else {
					MessageDialog.openError(null, "Error", //$NON-NLS-1$
							"Error occured. See log file for more information."); //$NON-NLS-1$
				}
				return;
			}
		}
		else {
			monitor.setCanceled(true);
			return;
		}
		// Base save and monitor completion run only after a successful rename.
		super.doSave(monitor);
		monitor.done();
	}
}
