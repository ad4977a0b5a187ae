/*
 * Assigns or removes roles on the user open in the editor, following a role list whose entries are
 * passed as strings. Each handler takes the user from the editor's ResourceEditorInput and looks
 * the role up by the selected string in the user management fetched at construction. It then
 * changes the assignment and notifies the page. A failed lookup and a failed change are logged and
 * rethrown as SelectionChangeException with different messages.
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
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Listener which manages changes on lists with roles
 * which are related to users
 */
public class ChangeUserRolesListener implements ISelectionChangeListener
{
  /**
   * Looked up once from the first world when the listener is created; both handlers query this
   * same instance.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  /**
   * Creates listener and saves given page
   */
  public ChangeUserRolesListener(final UMBasePage page)
  {
    Log.getLogger().trace();

    this.page = page;
    usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  /**
   * Adds selected role to given user
   */
  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException
  {
    Log.getLogger().trace();

    // Assumes a ResourceEditorInput; any other editor input makes the cast throw
    // ClassCastException, which escapes unwrapped.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    // Returns silently when the edited resource is not a user or holds no user: no change, no
    // notification.
    if ((resource instanceof IUser) && (((IUser) resource).getUser() != null))
    {
      final UM_User umUser = ((IUser) resource).getUser();

      try
      {
        // The first role returned for the selected string is the one assigned; a UM_Exception here
        // goes to the outer catch.
        UM_Role role = usermanagement.getRoles(selection).getFirst();

        try
        {
          umUser.addRole(role);
          // Comes after addRole so the page only hears of a change once the role was added without
          // error.
          page.fireContentChanged();
        }
        catch (final Exception e)
        {
          // Any exception lands here, a UM_Exception from addRole as well, and is reported as an
          // add failure rather than a missing role.
          Log.getLogger().error(e.getMessage(), e);

          throw new SelectionChangeException("Could not add role \"" + selection
                                          + "\" to user \"" + umUser.getName() + "\". "
                                          + "See log file for more information.", e);
        }
      }
      catch (final UM_Exception e)
      {
        Log.getLogger().error(e.getMessage(), e);

        throw new SelectionChangeException("Could not find role \"" + selection + "\". "
                                         + "Didn't added this role to user  \"" + umUser.getName() + "\". "
                                         + "See log file for more information.", e);
      }
    }
  }

  /**
   * Removes selected role from given user
   */
  @Override
  public void removeSelection(final String selection, final FormEditor editor) throws SelectionChangeException
  {
    Log.getLogger().trace();

    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    if ((resource instanceof IUser) && (((IUser) resource).getUser() != null))
    {
      final UM_User umUser = ((IUser) resource).getUser();

      try
      {
        UM_Role role = usermanagement.getRoles(selection).getFirst();

        try
        {
          // Same order as in addSelection: revoke first, then notify.
          umUser.deleteRole(role);
          page.fireContentChanged();
        }
        catch (final Exception e)
        {
          Log.getLogger().error(e.getMessage(), e);

          throw new SelectionChangeException("Could not remove role \"" + selection
                                           + "\" from user \"" + umUser.getName() + "\". "
                                           + "See log file for more information.", e);
        }
      }
      catch (final UM_Exception e)
      {
        Log.getLogger().error(e.getMessage(), e);

        throw new SelectionChangeException("Could not find role \"" + selection + "\". "
                                         + "Didn't removed this role from user \"" + umUser.getName() + "\". "
                                         + "See log file for more information.", e);
      }
    }
  }
}
