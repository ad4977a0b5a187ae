/*
 * Shows the users who have the edited role beside the users who lack it, as two sorted lists in a
 * grant-boxes section. createContent builds the section and binds a selection listener to this
 * page. refresh fills that section, so it must follow createContent. Granted names come from the
 * role's own list of users. Available names are all users in the user management minus those
 * granted.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeRoleToUserListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RoleUsersPage extends UMBasePage {

    /**
     * Created in createContent and filled by refresh.
     */
    private GrantBoxesSection part1;

    public RoleUsersPage(UMPageEditor parent, Composite content) {
        super(parent, content, "Grant Role to User");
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

        part1 = new GrantBoxesSection(editor, parent, "Grant Role to User");
        part1.setLeftBoxName("User with this role");
        part1.setRightBoxName("User without this role");
        // Bound to this page so the listener can reach it when users are moved between the boxes.
        part1.addSelectionChangeListener(new ChangeRoleToUserListener(this));
        part1.getSection().layout(true, true);
        addPart(part1);

    }

    public void refresh() {
        Log.getLogger().trace();

        try {
            IResource res = ((ResourceEditorInput) editor.getEditorInput()).getResource();
            if (res instanceof IRole) {
                // Without a backing role, the boxes are left as they were.
                if (((IRole) res).getRole() != null) {
                    UM_Role r = ((IRole) res).getRole();

                    SortedSet gUsers = new TreeSet();
                    // Users holding the role, as reported by the role itself.
                    UM_Iterator uIter = r.getUsersUsingRole().iterator();
                    while (uIter.hasNext()) {
                        gUsers.add(uIter.next().getName());
                    }

                    SortedSet aUsers = new TreeSet();
                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    // The iterator variable is reused to walk every user.
                    uIter = um.getUsers().iterator();
                    while (uIter.hasNext()) {
                        aUsers.add(uIter.next().getName());
                    }
                    // Example: all users {a, b, c} with granted {c} give the right box {a, b}.
                    Iterator iter = gUsers.iterator();
                    while (iter.hasNext()) {
                        aUsers.remove(iter.next());
                    }
                    part1.setLeftBoxEntries(gUsers);
                    part1.setRightBoxEntries(aUsers);
                    part1.getSection().layout();
                }
            }
        } catch (UM_Exception e) {
            // Failures are logged only, and the base refresh below still runs.
            Log.getLogger().error(e.getMessage(), e);
        }

        super.refresh();
    }

}
