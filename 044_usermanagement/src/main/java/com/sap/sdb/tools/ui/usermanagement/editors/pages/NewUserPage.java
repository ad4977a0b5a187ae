/*
 * Creates a user from a form and binds it to the editor's resource. createContent places one
 * UserGeneralSection in a single-column layout, and its text edits mark it dirty and notify the
 * editor. doSave reads only the user name, adds the user through the core user's user management
 * and stores it on the resource. It then runs UMBasePage.doSave and only afterwards finishes the
 * monitor. A resource that is not an IUser, or already holds a user, only cancels the monitor.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.UserGeneralSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * Page to create a new user.
 * 
 */
public class NewUserPage extends UMBasePage {
	/**
	 * Part to modify the general information of the user.
	 */
	private UserGeneralSection part1;

	/**
	 * Create a new page instance with the given form editor and the given parant composite.
	 * 
	 * @param editor Form editor the page should belong to.
	 * @param parent Parent composite the page should use.
	 */
	public NewUserPage(UMPageEditor editor, Composite parent) {
		super(editor, parent, "Overview");
		
		Log.getLogger().trace();
	}

	@Override
	public void createContent(Composite parent) {
		Log.getLogger().trace();

		// One column with zero top and bottom margins, so the single section sits directly in the
		// page.
		TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		parent.setLayout(layout);
		
		// The editor is cast to UMPageEditor here because UserGeneralSection takes that type.
		this.part1 = new UserGeneralSection((UMPageEditor)this.editor, parent, "New user");
		this.part1.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The section is marked dirty first, then the editor is told to update its dirty
				// state.
				NewUserPage.this.part1.markDirty();
				
				((UMPageEditor)NewUserPage.this.editor).fireEditorDirty();
			}
		});
		addPart(this.part1);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		monitor.beginTask("save new user", 1);
		
		IEditorInput input = this.editor.getEditorInput();
		IResource resource = ((ResourceEditorInput)input).getResource();
		// Creation happens only while getUser() is null; once setUser has stored the new user,
		// later saves go to the cancel branch.
		if(resource instanceof IUser && ((IUser)resource).getUser() == null) {
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			
			// addUser takes only the name, so no other value is read from the section.
			String name = this.part1.getUserName();
			
			try {
				UM_User umUser = um.addUser(name);
				((IUser)resource).setUser(umUser);
			} catch (UM_Exception ex) {
				// Any UM_Exception cancels the monitor, gets logged and opens a dialog. The return
				// then skips setUser and the base save.
				monitor.setCanceled(true);
				
				//look for the error-code to show a more detailed error
				Log.getLogger().error(ex.getMessage(), ex);
				// A duplicate-name error quotes the entered name; every other error code shows the
				// generic message.
				if(ex.errorCode() == UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE) {
					MessageDialog.openError(null, "Error", "User's name \"" + name + "\" exist already in usermanagement. Choose another name for this user.");
				}
				else {
					MessageDialog.openError(null, "Error", "Error occured. See log file for more information.");
				}
				
				return;
			}

			// Here the base save runs before monitor.done, so the monitor is finished only after
			// the base save has returned.
			super.doSave(monitor);
			
			monitor.done();
		}
		else {
			monitor.setCanceled(true);
		}
	}
}
