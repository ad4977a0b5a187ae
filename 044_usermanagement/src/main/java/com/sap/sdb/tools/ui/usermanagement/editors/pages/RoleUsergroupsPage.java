/*
 * Shows which usergroups have been given the role being edited and which have not, in one
 * grant-boxes section. createContent builds the section and attaches a listener bound to this
 * page. refresh walks every usergroup from the user management and looks up the role by name in
 * each group's role set. Groups that return the role go to the left list and all others stay on
 * the right, both sorted by name.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeRoleToUsergroupListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RoleUsergroupsPage extends UMBasePage {

    /**
     * Created in createContent; refresh fills its two boxes.
     */
    private GrantBoxesSection part1;

    public RoleUsergroupsPage(UMPageEditor parent, Composite content) {
        super(parent, content, "Grant to Usergroups");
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

        part1 = new GrantBoxesSection(editor, parent, "Grant to Usergroups");
        part1.setLeftBoxName("Role granted to usergruop");
        part1.setRightBoxName("Available usergroups");
        // The listener is bound to this page so it can act on it when groups move between the
        // boxes.
        part1.addSelectionChangeListener(new ChangeRoleToUsergroupListener(this));
        part1.getSection().layout(true, true);
        addPart(part1);

    }

    public void refresh() {
        Log.getLogger().trace();

        try {
            IResource res = ((ResourceEditorInput) editor.getEditorInput()).getResource();
            if (res instanceof IRole) {
                // Without a backing role, nothing is read and the boxes keep their entries.
                if (((IRole) res).getRole() != null) {
                    UM_Role r = ((IRole) res).getRole();

                    // Sorted sets keep each box in name order and hold each name only once.
                    SortedSet gUsergroups = new TreeSet();
                    SortedSet aUsergroups = new TreeSet();

                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    UM_Iterator uIter = um.getUsergroups().iterator();
                    while (uIter.hasNext()) {
                        UM_Usergroup ug = (UM_Usergroup) uIter.next();
                        aUsergroups.add(ug.getName());
                        // A non-null lookup by role name counts the group as granted. For example,
                        // groups G1 and G2 where only G2 has the role give left {G2} and, after
                        // the removal loop, right {G1}.
                        if (ug.getRoles().getRole(r.getName()) != null) {
                            gUsergroups.add(ug.getName());
                        }
                    }
                    // Every group name was added to the available set, so the granted ones are
                    // taken out here.
                    Iterator iter = gUsergroups.iterator();
                    while (iter.hasNext()) {
                        aUsergroups.remove(iter.next());
                    }
                    part1.setLeftBoxEntries(gUsergroups);
                    part1.setRightBoxEntries(aUsergroups);
                    part1.getSection().layout();
                }
            }
        } catch (UM_Exception e) {
            // Errors are logged; the boxes keep earlier contents and the base refresh still runs.
            Log.getLogger().error(e.getMessage(), e);
        }

        super.refresh();
    }

}
