/*
 * Creates a role from a form and attaches it to the editor's resource. createContent lays out one
 * RoleGeneralSection, and every text change marks that section dirty and informs the editor.
 * doSave takes the name and description, adds the role through the core user's user management,
 * stores it on the resource and then calls UMBasePage.doSave. Saving requires an IRole resource
 * whose role is still null; any other state only cancels the monitor.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.RoleGeneralSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page to create a new role.
 * 
 */
public class NewRolePage extends UMBasePage {
	/**
	 * Part to modify the general information of the role.
	 */
	private RoleGeneralSection part1;

	/**
	 * Create a new page instance with the given form editor and the given parant composite.
	 * 
	 * @param editor Form editor the page should belong to.
	 * @param parent Parent composite the page should use.
	 */
	public NewRolePage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Overview");
		
		Log.getLogger().trace();
	}

	@Override
	public void createContent(Composite parent) {
		Log.getLogger().trace();

		// A single column with no top or bottom margin; the section added below fills that column.
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);
		
		this.part1 = new RoleGeneralSection(this.editor, parent, "New role");
		this.part1.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Marking the section first and then firing the editor keeps the editor's
				// notification after the section change.
				NewRolePage.this.part1.markDirty();
				
				((UMPageEditor)NewRolePage.this.editor).fireEditorDirty();
			}
		});
		addPart(this.part1);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		monitor.beginTask("save new role", 1);
		
		IEditorInput input = this.editor.getEditorInput();
		IResource resource = ((ResourceEditorInput)input).getResource();
		// The null check makes creation happen at most once per resource: after setRole succeeds,
		// getRole() is non-null and further saves are cancelled.
		if(resource instanceof IRole && ((IRole)resource).getRole() == null) {
			String name = this.part1.getRoleName();
			String description = this.part1.getRoleDescription();
			
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			try {
				UM_Role umRole = um.addRole(name, description);
				((IRole)resource).setRole(umRole);
			} catch (UM_Exception ex) {
				// Any UM_Exception cancels the monitor, is logged and shows a dialog. The early
				// return means neither setRole nor super.doSave runs for a failed add.
				monitor.setCanceled(true);
				
				//look for the error-code to show a more detailed error
				Log.getLogger().error(ex.getMessage(), ex);
				// The duplicate-name code selects a message that quotes the name; any other code
				// falls back to the generic text.
				if(ex.errorCode() == UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE) {
					MessageDialog.openError(null, "Error", "Role's name \"" + name + "\" exist already in usermanagement. Choose another name for this role.");
				}
				else {
					MessageDialog.openError(null, "Error", "Error occured. See log file for more information.");
				}
				
				return;
			}

			// The monitor is marked done before the base class save is called.
			monitor.done();
			
			super.doSave(monitor);
		}
		else {
			monitor.setCanceled(true);
		}
	}
}
