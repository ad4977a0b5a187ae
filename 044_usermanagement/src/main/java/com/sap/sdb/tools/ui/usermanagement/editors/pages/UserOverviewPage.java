/*
 * Overview page for a user, with a general section and a table of all the user's permissions,
 * including columns for the granting role and usergroup. createContent caches the user resource
 * from the editor input and fills the table once. refresh reloads the table only while the page is
 * stale, then lays out the whole body again.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.TableSection;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.UserGeneralSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class UserOverviewPage extends UMBasePage {

    private UserGeneralSection part1;
    private TableSection part2;
    /**
     * Set in createContent from the editor input; it stays null when the input is not a user.
     */
    private IUser user;

    public UserOverviewPage(UMPageEditor parent, Composite content) {
        super(parent, content, "Overview");
        Log.getLogger().trace();
    }

    public void createContent(Composite parent) {
        Log.getLogger().trace();
        TableWrapLayout l = new TableWrapLayout();
        l.bottomMargin = 0;
        l.topMargin = 0;
        l.numColumns = 1;
        l.makeColumnsEqualWidth = true;
        parent.setLayout(l);
        IEditorInput input = editor.getEditorInput();

        IResource res = ((ResourceEditorInput) input).getResource();
        if (res instanceof IUser)
            user = (IUser) res;

        part1 = new UserGeneralSection(editor, parent, "General");
        part1.getSection().layout(true, true);
        addPart(part1);

        // Four columns, two more than the role overview, to show where each permission comes from.
        part2 = new TableSection(editor, parent, "Permissions", "User has no permissions.", new String[]{"Name",
                "Description", "Granted by role", "Granted by usergroup"});
        part2.getSection().layout(true, true);
        addPart(part2);
        // user is used without a check, so the editor input must hold an IUser when this page is
        // built.
        if (user.getUser() != null) {
            try {
                // getAllPermissions is used here and in refresh, so both fills show the same kind
                // of set.
                part2.setPermissions(user.getUser().getAllPermissions());
            } catch (UM_Exception e) {
                Log.getLogger().error(e.getMessage(), e);
            }
        }

    }

    public void refresh() {
        try {
            // When the page is not stale the table keeps its contents; a user resource without a
            // backing user empties the table.
            if (isStale()) {
                if (user.getUser() == null) {
                    part2.setPermissions(null);
                } else {
                    part2.setPermissions(user.getUser().getAllPermissions());
                }
            }
        } catch (UM_Exception e) {
            Log.getLogger().error(e.getMessage(), e);
        }
        // The body is laid out on every refresh, stale or not, so a reloaded table is sized
        // correctly.
        getBody().layout(true, true);
        super.refresh();
    }

}
