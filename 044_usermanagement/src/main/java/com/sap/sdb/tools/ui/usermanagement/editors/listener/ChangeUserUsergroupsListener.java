/*
 * Manages which usergroups the user open in the editor belongs to, driven by a usergroup list
 * whose selections arrive as strings. The user comes from the editor's ResourceEditorInput, and
 * the group is looked up by the selected string in the user management fetched at construction.
 * Membership is changed on the group object, then the page is notified. Lookup and change failures
 * are logged and rethrown as SelectionChangeException with separate messages.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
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
 * Listener which manages changes on lists with usergroups
 * which are related to users
 */
public class ChangeUserUsergroupsListener implements ISelectionChangeListener {

  /**
   * Obtained once from the first world in the constructor; every group lookup uses it.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  /**
   * Creates listener an saves given page
   */
  public ChangeUserUsergroupsListener(final UMBasePage page) {
    Log.getLogger().trace();

    this.page = page;
    this.usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  /**
   * Puts selected user into a usergroup
   */
  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    // The cast requires a ResourceEditorInput; other inputs throw ClassCastException, not wrapped
    // in a SelectionChangeException.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();
    // Nothing happens for a resource that is not a user or holds no user.
    if ((resource instanceof IUser) && (((IUser) resource).getUser() != null)) {
      final UM_User umUser = ((IUser) resource).getUser();

      try {
        // Only the first usergroup returned for the selected string is used; a UM_Exception from
        // this lookup is handled by the outer catch.
        UM_Usergroup usergroup = this.usermanagement.getUsergroups(selection).getFirstUsergroup();

        try {
          // Membership is changed through the group, with the edited user as argument, not through
          // the user object.
          usergroup.addUser(umUser);
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          // Also catches a UM_Exception thrown by addUser and any exception from the notification,
          // which can come after the user was already added.
          Log.getLogger().error(e.getMessage(), e);
          throw new SelectionChangeException("Could not add user \"" + umUser.getName() + "\" to usergroup \""
            + selection + "\". See log file for more information.", e);
        }
      }
      catch (final UM_Exception e) {
        Log.getLogger().error(e.getMessage(), e);
        throw new SelectionChangeException("Could not find usergroup \"" + selection + "\". "
          + "Didn't added user \"" + umUser.getName() + "\" to this usergroup. "
          + "See log file for more information.", e);
      }
    }

  }

  /**
   * Takes the user out of the selected usergroup and notifies the page about the change
   */
  @Override
  public void removeSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();
    if ((resource instanceof IUser) && (((IUser) resource).getUser() != null)) {
      final UM_User umUser = ((IUser) resource).getUser();

      try {
        UM_Usergroup usergroup = this.usermanagement.getUsergroups(selection).getFirstUsergroup();

        try {
          // Same as addSelection in reverse: the group drops the user, and the page is notified
          // only if that returned normally.
          usergroup.deleteUser(umUser);
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          Log.getLogger().error(e.getMessage(), e);
          throw new SelectionChangeException("Could not remove user \"" + umUser.getName() + "\" from usergroup \""
                                           + selection + "\". See log file for more information.", e);
        }
      }
      catch (final UM_Exception e) {
        Log.getLogger().error(e.getMessage(), e);
        throw new SelectionChangeException("Could not find usergroup \"" + selection + "\". "
                                         + "Didn't removed user \"" + umUser.getName() + "\" from this usergroup. "
                                         + "See log file for more information.", e);
      }
    }
  }
}
