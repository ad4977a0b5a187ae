/*
 * Grants or revokes the role open in the editor for users picked in a selection list. Each handler
 * reads the role from the editor's ResourceEditorInput and looks up the user by the selected
 * string in the user management fetched at construction. It then applies the change and notifies
 * the page. A failed lookup and a failed change are both logged and rethrown as
 * SelectionChangeException, each with its own message.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.listener;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.forms.editors.FormEditor;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.pages.UMBasePage;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

public class ChangeRoleToUserListener implements ISelectionChangeListener {

  /**
   * Taken once from the first world in the constructor; all lookups in both handlers use this
   * instance.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  public ChangeRoleToUserListener(final UMBasePage page) {
    Log.getLogger().trace();

    this.page = page;
    this.usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    // The editor input has to be a ResourceEditorInput; any other input makes this cast throw
    // ClassCastException, which is not wrapped.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    // A resource that is not a role, or holds no role, makes the call return silently with nothing
    // changed and no notification.
    if ((resource instanceof IRole) && (((IRole) resource).getRole() != null)) {
      final UM_Role umRole = ((IRole) resource).getRole();

      try {
        // Only the first user returned for the selected string is changed; a UM_Exception raised
        // here is handled by the outer catch.
        UM_User user = this.usermanagement.getUsers(selection).getFirstUser();

        try {
          user.addRole(umRole);
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          // Any exception from the change or the notification ends here, including a UM_Exception
          // thrown by addRole, which therefore gets the add message and not the lookup one.
          Log.getLogger().error(e.getMessage(), e);
          throw new SelectionChangeException("Could not add role \"" + umRole.getName() + "\" to user \""
            + selection + "\". See log file for more information.", e);
        }
      }
      catch (final UM_Exception e) {
        Log.getLogger().error(e.getMessage(), e);
        throw new SelectionChangeException("Could not find user \"" + selection + "\"."
          + " Didn't added role \"" + umRole.getName()
          + "\" to the user. See log file for more information.", e);
      }
    }
  }

  @Override
  public void removeSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();

    if ((resource instanceof IRole) && (((IRole) resource).getRole() != null)) {
      final UM_Role umRole = ((IRole) resource).getRole();

      try {
        UM_User user = this.usermanagement.getUsers(selection).getFirstUser();

        try {
          user.deleteRole(umRole);
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          Log.getLogger().error(e.getMessage(), e);
          throw new SelectionChangeException("Could not remove role \"" + umRole.getName() + "\" from user \""
            + selection + "\". See log file for more information.", e);
        }
      }
      catch (final UM_Exception e) {
        Log.getLogger().error(e.getMessage(), e);
        throw new SelectionChangeException("Could not find user \"" + selection + "\"."
          + " Didn't removed role \"" + umRole.getName()
          + "\" from the user. See log file for more information.", e);
      }
    }
  }
}
