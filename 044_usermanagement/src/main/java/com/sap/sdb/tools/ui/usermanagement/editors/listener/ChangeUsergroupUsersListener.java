/*
 * Applies add and remove requests from a grant-box section to the usergroup behind the open
 * editor, keyed by user name. Each call takes the editor's resource, looks up the named user in
 * the user management captured at construction, and changes the group's membership. It then tells
 * the owning page its content changed. Lookup failures and membership failures are both logged and
 * rethrown as SelectionChangeException, each with its own message.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UMBasePage;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Listener implementation to modify the usergroup users via a {@link GrantBoxesSection}.
 * 
 */
public class ChangeUsergroupUsersListener implements ISelectionChangeListener {
	/**
	 * The usermanagement this listener is working with.
	 */
	private final UM_Usermanagement usermanagement;
	
	/**
	 * Page to fire on change.
	 */
	private final UMBasePage page;
	
	/**
	 * Create a new listener instance for the given page.
	 * 
	 * @param page Page to fire the changed listeners at.
	 */
	public ChangeUsergroupUsersListener(UMBasePage page) {
		Log.getLogger().trace();
		
		this.page = page;
		// Resolved once here, so every later lookup goes through the first world's user management
		// as it was when the listener was built.
		this.usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
	}

	@Override
	public void addSelection(String selection, FormEditor editor) throws SelectionChangeException {
		Log.getLogger().trace();
		
		// The editor input must be a ResourceEditorInput; any other input makes this cast throw
		// ClassCastException.
		IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
		// A resource that is not a usergroup, or one whose group is still null, makes the call a
		// silent no-op with no exception.
		if(resource instanceof IUsergroup && ((IUsergroup)resource).getUsergroup() != null) {
			UM_Usergroup umUsergroup = ((IUsergroup)resource).getUsergroup();
			
			try {
				UM_User user = this.usermanagement.getUsers(selection).getFirstUser();
				// The inner catch takes any exception from addUser or from the page notification,
				// UM_Exception included, so the outer catch only sees failures from the user
				// lookup above. The SelectionChangeException thrown here is not a UM_Exception, so
				// it passes straight out.
				try {
					umUsergroup.addUser(user);
					// Fired only after addUser returns, so the page is never told about an add
					// that failed.
					page.fireContentChanged();
				}
				catch(Exception e) {
					Log.getLogger().error(e.getMessage(), e);
					throw new SelectionChangeException("Could not add user \"" + selection + "\" to usergroup \"" +  umUsergroup.getName() + "\". See log file for more information.", e);
				}
			}
			catch(UM_Exception e) {
				Log.getLogger().error(e.getMessage(), e);
				throw new SelectionChangeException("Could not find user \"" + selection + "\". Didn't added this user to usergroup \"" +  umUsergroup.getName() + "\". See log file for more information.", e);
			}
		}
	}

	@Override
	public void removeSelection(String selection, FormEditor editor) throws SelectionChangeException {
		Log.getLogger().trace();
		
		IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
		if(resource instanceof IUsergroup && ((IUsergroup)resource).getUsergroup() != null) {
			UM_Usergroup umUsergroup = ((IUsergroup)resource).getUsergroup();
			
			try {
				UM_User user = this.usermanagement.getUsers(selection).getFirstUser();
				// Same split as in addSelection: failures from deleteUser and the notification are
				// caught here, and lookup failures by the outer catch.
				try {
					umUsergroup.deleteUser(user);
					page.fireContentChanged();
				}
				catch(Exception e) {
					Log.getLogger().error(e.getMessage(), e);
					throw new SelectionChangeException("Could not remove user \"" + selection + "\" from usergroup \"" +  umUsergroup.getName() + "\". See log file for more information.", e);
				}
			}
			catch(UM_Exception e) {
				Log.getLogger().error(e.getMessage(), e);
				throw new SelectionChangeException("Could not find user \"" + selection + "\". Didn't removed this user from usergroup \"" +  umUsergroup.getName() + "\". See log file for more information.", e);
			}
		}
	}
}
