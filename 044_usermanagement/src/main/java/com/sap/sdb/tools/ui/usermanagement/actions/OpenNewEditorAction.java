/*
 * Opens an editor on a new in-memory resource whose kind follows the selection. A user, usergroup,
 * role or permission node, or the container node for that kind, picks the matching editor ID. The
 * new resource gets a default name ending in a number from a per-kind counter on UM_UIPlugin. The
 * action itself writes nothing to the user management model; it only builds the object and hands
 * it to the editor.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.resources.usermanagement.IUsergroup;
import com.sap.sdb.tools.resources.usermanagement.impl.Permission;
import com.sap.sdb.tools.resources.usermanagement.impl.Permissions;
import com.sap.sdb.tools.resources.usermanagement.impl.Role;
import com.sap.sdb.tools.resources.usermanagement.impl.Roles;
import com.sap.sdb.tools.resources.usermanagement.impl.User;
import com.sap.sdb.tools.resources.usermanagement.impl.Usergroup;
import com.sap.sdb.tools.resources.usermanagement.impl.Usergroups;
import com.sap.sdb.tools.resources.usermanagement.impl.Users;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action opens an editor with a new resource object.
 */
public class OpenNewEditorAction extends BaseResourceAction {

    public void run() {
        Log.getLogger().trace();

        IResource resource = getFirstSelectedResource();

        // Each branch accepts either a single item or its container; any other selection does
        // nothing.
        if (resource instanceof IUser || resource instanceof Users) {
            String editorId = "com.sap.sdb.tools.ui.usermanagement.editors.UserEditor";

            // The counter call runs on each invocation, so if it returns 3 the new user is named
            // "New user 3".
            IResource newResource = new User("New user " + UM_UIPlugin.incNewUserCounter());
            ResourceEditorInput input = new ResourceEditorInput(newResource);
            openEditor(input, editorId);
        } else if (resource instanceof IUsergroup || resource instanceof Usergroups) {
            String editorId = "com.sap.sdb.tools.ui.usermanagement.editors.UsergroupEditor";

            IResource newResource = new Usergroup("New usergroup " + UM_UIPlugin.incNewUsergroupCounter());
            ResourceEditorInput input = new ResourceEditorInput(newResource);
            openEditor(input, editorId);
        } else if (resource instanceof IRole || resource instanceof Roles) {
            String editorId = "com.sap.sdb.tools.ui.usermanagement.editors.RoleEditor";

            IResource newResource = new Role("New role " + UM_UIPlugin.incNewRoleCounter());
            ResourceEditorInput input = new ResourceEditorInput(newResource);
            openEditor(input, editorId);
        } else if (resource instanceof IPermission || resource instanceof Permissions) {
            String editorId = "com.sap.sdb.tools.ui.usermanagement.editors.PermissionEditor";

            IResource newResource = new Permission("New permission " + UM_UIPlugin.incNewPermissionCounter());
            ResourceEditorInput input = new ResourceEditorInput(newResource);
            openEditor(input, editorId);
        }
    }

    /**
     * Opens the editor in the active page of the active workbench window; a PartInitException is
     * logged, and no editor appears.
     */
    private void openEditor(ResourceEditorInput input, String editorId) {
        Log.getLogger().trace();
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, editorId);
        } catch (PartInitException e) {
            Log.getLogger().error(e.getMessage(), e);
        }
    }
}
