/*
 * Creates a permission from a form and binds it to the editor's resource. createContent stacks a
 * single PermissionGeneralSection whose text edits flag the section dirty and notify the editor.
 * doSave reads the entered name and description, adds the permission through the core user's user
 * management and stores it on the resource. It then hands over to UMBasePage.doSave. A save goes
 * ahead only while the resource is an IPermission that has no permission yet.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.PermissionGeneralSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page to create a new permission.
 * 
 */
public class NewPermissionPage extends UMBasePage {
	/**
	 * Part to modify the general information of the permission.
	 */
	private PermissionGeneralSection part1;

	/**
	 * Create a new page instance with the given form editor and the given parant composite.
	 * 
	 * @param editor Form editor the page should belong to.
	 * @param parent Parent composite the page should use.
	 */
	public NewPermissionPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Overview");
		
		Log.getLogger().trace();
	}

	@Override
	public void createContent(Composite parent) {
		Log.getLogger().trace();

		// One column with zero top and bottom margins, so the parts added below stack vertically
		// in the parent.
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);
		
		this.part1 = new PermissionGeneralSection(this.editor, parent, "New permission");
		this.part1.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The section is flagged dirty before the editor is told, so the editor is
				// notified only after the section's state has already changed.
				NewPermissionPage.this.part1.markDirty();
				
				((UMPageEditor)NewPermissionPage.this.editor).fireEditorDirty();
			}
		});
		addPart(this.part1);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		monitor.beginTask("save new permission", 1);
		
		IEditorInput input = this.editor.getEditorInput();
		IResource resource = ((ResourceEditorInput)input).getResource();
		// Example: a new resource with getPermission() == null saves normally. After setPermission
		// stores the result, a second save finds it non-null and takes the cancel branch.
		if(resource instanceof IPermission && ((IPermission)resource).getPermission() == null) {
			String name = this.part1.getPermissionName();
			String description = this.part1.getPermissionDescription();
			
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			try {
				UM_Permission umPermission = um.addPermission(name, description);
				((IPermission)resource).setPermission(umPermission);
			} catch (UM_Exception ex) {
				// On any UM_Exception the monitor is cancelled, the error is logged and a dialog
				// opens. The return below skips super.doSave, so a failed add never reaches the
				// base save.
				monitor.setCanceled(true);
				
				//look for the error-code to show a more detailed error
				Log.getLogger().error(ex.getMessage(), ex);
				// A duplicate-name error gets a message quoting the rejected name; every other
				// error code gets the generic text.
				if(ex.errorCode() == UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE) {
					MessageDialog.openError(null, "Error", "Permission's name \"" + name + "\" exist already in usermanagement. Choose another name for this permission.");
				}
				else {
					MessageDialog.openError(null, "Error", "Error occured. See log file for more information.");
				}
				
				return;
			}

			// Here the monitor is finished before the base save runs.
			monitor.done();
			
			super.doSave(monitor);
		}
		else {
			monitor.setCanceled(true);
		}
	}
}
