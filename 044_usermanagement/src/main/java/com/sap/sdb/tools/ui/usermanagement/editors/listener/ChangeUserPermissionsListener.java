/*
 * Adds or removes permissions on the user open in the editor, driven by a permission list whose
 * selections arrive as strings. The user comes from the editor's ResourceEditorInput, and the
 * permission from a lookup by the selected string in the user management fetched at construction.
 * A successful change is followed by a content-changed notification to the page. Lookup and change
 * failures are logged and rethrown as SelectionChangeException.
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
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Listener which manages changes on lists with permissions
 * which are related to users
 */
public class ChangeUserPermissionsListener implements ISelectionChangeListener {

  /**
   * Fetched once from the first world in the constructor and shared by both handlers.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  /**
   * Creates listener and saves given page
   */
  public ChangeUserPermissionsListener(final UMBasePage page) {
    Log.getLogger().trace();
    this.page = page;
    this.usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  /**
   * Adds selected permission to given user
   */
  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    // The cast assumes a ResourceEditorInput; another input type throws ClassCastException before
    // any try block.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();
    // For a resource that is not a user, or that holds no user, the method returns without
    // changing anything.
    if ((resource instanceof IUser) && (((IUser) resource).getUser() != null)) {
      final UM_User umUser = ((IUser) resource).getUser();

      try {
        // Only the first permission returned for the selected string is used; a UM_Exception from
        // the lookup is handled by the outer catch.
        UM_Permission permission = this.usermanagement.getPermissions(selection).getFirst();

        try {
          umUser.addPermission(permission);
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          // Reached by any exception from addPermission or fireContentChanged, UM_Exception
          // included; an exception from the notification arrives here after the permission was
          // already added.
          Log.getLogger().error(e.getMessage(), e);
          throw new SelectionChangeException("Could not add permission\"" + selection
            + "\" to user \"" + umUser.getName() + "\". See log file for more information.", e);
        }
      }
      catch (final UM_Exception e) {
        Log.getLogger().error(e.getMessage(), e);
        throw new SelectionChangeException("Could not find permission \"" + selection + "\". "
          + "Didn't added this permission to user \"" + umUser.getName()
          + "\". See log file for more information.", e);
      }
    }
  }

  /**
   * Removes selected permission from given user
   */
  @Override
  public void removeSelection(final String selection, final FormEditor editor) throws SelectionChangeException {
    Log.getLogger().trace();

    IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();
    if ((resource instanceof IUser) && (((IUser) resource).getUser() != null)) {
      final UM_User umUser = ((IUser) resource).getUser();

      try {
        UM_Permission permission = usermanagement.getPermissions(selection).getFirst();

        try {
          // Mirrors addSelection; the page is notified only after deletePermission returns
          // normally.
          umUser.deletePermission(permission);
          this.page.fireContentChanged();
        }
        catch (final Exception e) {
          Log.getLogger().error(e.getMessage(), e);
          throw new SelectionChangeException("Could not remove permission\"" + selection
            + "\" from user \"" + umUser.getName() + "\". See log file for more information.", e);
        }
      }
      catch (final UM_Exception e) {
        Log.getLogger().error(e.getMessage(), e);
        throw new SelectionChangeException("Could not find permission \"" + selection + "\". "
          + "Didn't removed this permission from user \"" + umUser.getName() + "\". "
          + "See log file for more information.", e);
      }
    }
  }
}
