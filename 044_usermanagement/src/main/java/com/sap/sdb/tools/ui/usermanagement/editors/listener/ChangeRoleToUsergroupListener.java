/*
 * Adds or removes the role open in the editor on usergroups picked in a selection list. The role
 * comes from the editor's ResourceEditorInput, and the group comes from a lookup by the selected
 * string in the user management fetched at construction. After the change the page is told its
 * content changed. Lookup and change failures are logged and rethrown as SelectionChangeException
 * with separate messages.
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
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

public class ChangeRoleToUsergroupListener implements ISelectionChangeListener {

  /**
   * Resolved once in the constructor from the first world and reused for every lookup.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  public ChangeRoleToUsergroupListener(final UMBasePage page) {
    Log.getLogger().trace();

    this.page = page;
    this.usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    // Requires a ResourceEditorInput; other inputs raise ClassCastException here, outside the try
    // blocks.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    // Without a role resource holding a role, nothing is changed and the page gets no
    // notification.
    if ((resource instanceof IRole) && (((IRole) resource).getRole() != null)) {
      final UM_Role umRole = ((IRole) resource).getRole();

      try {
        // Takes only the first usergroup returned for the selected string; a UM_Exception from
        // this lookup reaches the outer catch.
        UM_Usergroup usergroup = this.usermanagement.getUsergroups(selection).getFirstUsergroup();

        try {
          usergroup.addRole(umRole);
          // Runs only after addRole returned normally, so the page is not marked changed by a
          // failed add.
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          // Catches every exception of the change and the notification, including a UM_Exception
          // from addRole, so such errors do not get the lookup message.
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
        UM_Usergroup usergroup = this.usermanagement.getUsergroups(selection).getFirstUsergroup();

        try {
          // Same flow as addSelection, with the role revoked from the group instead of granted.
          usergroup.deleteRole(umRole);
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
