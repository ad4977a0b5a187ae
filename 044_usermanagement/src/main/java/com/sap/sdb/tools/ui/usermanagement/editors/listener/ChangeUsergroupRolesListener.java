/*
 * Assigns or removes roles on the usergroup open in the editor, driven by a role list whose
 * selections arrive as strings. Each handler reads the group from the editor's ResourceEditorInput
 * and looks the role up by the selected string in the user management fetched at construction. It
 * then applies the change and notifies the page. Lookup failures and change failures are logged
 * and rethrown as SelectionChangeException, each with a distinct message naming the role and the
 * group.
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
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

/**
 * Listener which controls the add and remove actions
 * on lists where usergroups are handling
 */
public class ChangeUsergroupRolesListener implements ISelectionChangeListener
{
  /**
   * Taken once from the first world during construction; later lookups in both handlers go through
   * it.
   */
  private final UM_Usermanagement usermanagement;
  private final UMBasePage page;

  /**
   * Creates a listener and saves given page
   */
  public ChangeUsergroupRolesListener(final UMBasePage page)
  {
    Log.getLogger().trace();

    this.page = page;
    this.usermanagement = UM_ResourcesPlugin.getFirstWorld().getUsermanagement();
  }

  /**
   * Adds selected role to given usergroup
   */
  @Override
  public void addSelection(final String selection, final FormEditor editor) throws SelectionChangeException
  {
    Log.getLogger().trace();

    // Only a ResourceEditorInput is expected; other input types make this cast throw
    // ClassCastException, which is not converted.
    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    // When the resource is not a usergroup or holds no usergroup, the call ends without a change
    // or a notification.
    if ((resource instanceof IUsergroup) && (((IUsergroup) resource).getUsergroup() != null))
    {
      final UM_Usergroup umUsergroup = ((IUsergroup) resource).getUsergroup();

      try
      {
        // The first role returned for the selected string is the one used; a UM_Exception from
        // this lookup goes to the outer catch.
        UM_Role role = usermanagement.getRoles(selection).getFirst();

        try
        {
          umUsergroup.addRole(role);
          // Notification comes after the role is added, so the page is marked changed only when
          // addRole succeeds.
          page.fireContentChanged();
        }
        catch (final Exception e)
        {
          // Any exception from addRole or the notification ends here, a UM_Exception from addRole
          // too, and is reported as an add failure instead of a missing role.
          Log.getLogger().error(e.getMessage(), e);

          throw new SelectionChangeException("Could not add role\"" + selection
                                          + "\" to usergroup \"" + umUsergroup.getName() + "\". "
                                          + "See log file for more information.", e);
        }
      }
      catch (final UM_Exception e)
      {
        Log.getLogger().error(e.getMessage(), e);

        throw new SelectionChangeException("Could not find role \"" + selection + "\". "
                                         + "Didn't added this role to usergroup \"" + umUsergroup.getName() + "\". "
                                         + "See log file for more information.", e);
      }
    }
  }

  /**
   * Removes the selected role from a usergroup
   */
  @Override
  public void removeSelection(final String selection, final FormEditor editor) throws SelectionChangeException
  {
    Log.getLogger().trace();

    IResource resource = ((ResourceEditorInput) editor.getEditorInput()).getResource();

    if ((resource instanceof IUsergroup) && (((IUsergroup) resource).getUsergroup() != null))
    {
      final UM_Usergroup umUsergroup = ((IUsergroup) resource).getUsergroup();

      try
      {
        UM_Role role = usermanagement.getRoles(selection).getFirst();

        try
        {
          // Same order as addSelection: the group loses the role first, then the page is notified.
          umUsergroup.deleteRole(role);
          page.fireContentChanged();
        }
        catch (final Exception e)
        {
          Log.getLogger().error(e.getMessage(), e);

          throw new SelectionChangeException("Could not remove role \"" + selection
                                          + "\" from usergroup \"" + umUsergroup.getName() + "\". "
                                          + "See log file for more information.", e);
        }
      }
      catch (final UM_Exception e)
      {
        Log.getLogger().error(e.getMessage(), e);

        throw new SelectionChangeException("Could not find role \"" + selection + "\". "
                                         + "Didn't removed this role from usergroup \"" + umUsergroup.getName() + "\". "
                                         + "See log file for more information.", e);
      }
    }
  }
}
