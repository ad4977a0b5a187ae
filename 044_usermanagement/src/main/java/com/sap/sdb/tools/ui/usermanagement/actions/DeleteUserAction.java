/*
 * Deletes a user management user through its UM_User, but only while no editor is open on that
 * resource. If an editor is open, it tells the user to close it and brings that editor to the
 * front instead.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_User;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class DeleteUserAction implements IResourceActionDelegate {

	/**
	 * Creates a new <code>DeleteUserAction</code>.
	 */
	public DeleteUserAction() {
		
	}

	public boolean run(IResource resource) {
		Log.getLogger().trace("");

		if (resource instanceof IUser) {
			UM_User umUser = ((IUser) resource).getUser();
			
			/*
			 *  we need to check if the Edit Dialog is already open.
			 */
			ResourceEditorInput input = new ResourceEditorInput(resource);
			// findEditor matches on a new ResourceEditorInput for the same resource, which is how
			// an editor already open for this user is found.
			IEditorPart part = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage().findEditor(
							input);

			if (part == null) {
				try {
					// A UM_Exception from delete is logged without its cause and turned into a
					// false result. No dialog is shown to the user.
					umUser.delete();
					return true;
				} catch (UM_Exception e) {
					Log.getLogger().error("Delete user failed");
					return false;
				}
			}

			// Opened with no parent shell, and its OK/Cancel result is ignored. The method goes on
			// to activate the open editor and return false either way.
			MessageDialog
					.openConfirm(
							null,
							"Editor open",
							"The editor for this user \""
									+ umUser.getName()
									+ "\" is still open. Please close the editor first.");
			PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().activate(part);
		}
		return false;
	}

}
