/*
 * Grants or revokes permissions on the usergroup open in the editor, following a permission list
 * whose selections are passed as strings. The group comes from the editor's ResourceEditorInput,
 * and the permission from a lookup by the selected string in the user management fetched at
 * construction. After a successful change the page is notified. A failed lookup and a failed
 * change are each logged and rethrown as SelectionChangeException with their own message.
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
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Listener which controls the add and remove actions
 * on lists where usergroups are handling
 */
public class ChangeUsergroupPermissionsListener implements ISelectionChangeListener
{
  /**
   * Resolved once from the first world in the constructor and used by both handlers for every
   * lookup.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  /**
   * Creates a listener and saves given page
   */
  public ChangeUsergroupPermissionsListener(final UMBasePage page)
  {
    Log.getLogger().trace();

    this.page = page;
    usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  /**
   * Adds selected permission to given usergroup
   */
  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException
  {
    Log.getLogger().trace();

    // Presumes a ResourceEditorInput; a different input type fails this cast with
    // ClassCastException outside the try blocks.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    // If the edited resource is not a usergroup, or holds none, the method returns with no change
    // and no notification.
    if ((resource instanceof IUsergroup) && (((IUsergroup) resource).getUsergroup() != null))
    {
      final UM_Usergroup umUsergroup = ((IUsergroup) resource).getUsergroup();

      try
      {
        // Only the first permission returned for the selected string is granted; a UM_Exception
        // here reaches the outer catch with the lookup message.
        UM_Permission permission = usermanagement.getPermissions(selection).getFirst();

        try
        {
          umUsergroup.addPermission(permission);
          // Placed after addPermission so a failed grant does not mark the page as changed.
          page.fireContentChanged();
        }
        catch (final Exception e)
        {
          // Catches any exception from the grant or the notification, a UM_Exception from
          // addPermission included, so those are reported as add failures.
          Log.getLogger().error(e.getMessage(), e);

          throw new SelectionChangeException("Could not add permission\"" + selection
                                          + "\" to usergroup \"" + umUsergroup.getName() + "\". "
                                          + "See log file for more information.", e);
        }
      }
      catch (final UM_Exception e)
      {
        Log.getLogger().error(e.getMessage(), e);

        throw new SelectionChangeException("Could not find permission \"" + selection + "\". "
                                         + "Didn't added this permission to usergroup \""
                                         + umUsergroup.getName() + "\". See log file for more information.", e);
      }
    }
  }

  /**
   * Removes the selected permission from a usergroup
   */
  @Override
  public void removeSelection(final String selection, final FormEditor editor) throws SelectionChangeException
  {
    Log.getLogger().trace();

    IResource resource = ((ResourceEditorInput)editor.getEditorInput()).getResource();

    if ((resource instanceof IUsergroup) && (((IUsergroup) resource).getUsergroup() != null))
    {
      final UM_Usergroup umUsergroup = ((IUsergroup) resource).getUsergroup();

      try
      {
        UM_Permission permission = usermanagement.getPermissions(selection).getFirst();

        try
        {
          // Same sequence as addSelection, with the permission revoked from the group.
          umUsergroup.deletePermission(permission);
          page.fireContentChanged();
        }
        catch (final Exception e)
        {
          Log.getLogger().error(e.getMessage(), e);

          throw new SelectionChangeException("Could not remove permission\"" + selection
                                          + "\" from usergroup \"" + umUsergroup.getName() + "\". "
                                          + "See log file for more information.", e);
        }
      }
      catch (final UM_Exception e)
      {
        Log.getLogger().error(e.getMessage(), e);

        throw new SelectionChangeException("Could not find permission \"" + selection + "\". "
                                         + "Didn't removed this permission from usergroup \"" + umUsergroup.getName() + "\". "
                                         + "See log file for more information.", e);
      }
    }
  }
}
