/*
 * Shows which usergroups hold the permission being edited and which do not, as two lists in one
 * grant-boxes section. createContent builds the section and attaches a listener that is bound to
 * this page. refresh fills that section, so it must run after createContent; it rebuilds both
 * lists from the user management. A group counts as granted when a lookup by permission name in
 * that group's permission set returns a value. The left list holds those groups and the right list
 * every other group, both sorted by name.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IPermission;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangePermissionToUsergroupListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_Usergroup;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class PermissionUsergroupsPage extends UMBasePage {

    /**
     * The page's only section; it is null until createContent runs, and refresh writes both box
     * lists into it.
     */
    private GrantBoxesSection part1;

    public PermissionUsergroupsPage(UMPageEditor parent, Composite content) {
        super(parent, content, "Grant to Usergroups");
        Log.getLogger().trace();
    }

    public void createContent(Composite parent) {
        Log.getLogger().trace();
        // One column with no top or bottom margin, so the section takes the full page width.
        TableWrapLayout l = new TableWrapLayout();
        l.bottomMargin = 0;
        l.topMargin = 0;
        l.numColumns = 1;
        l.makeColumnsEqualWidth = true;
        parent.setLayout(l);

        part1 = new GrantBoxesSection(editor, parent, "Grant to usergroups");
        part1.setLeftBoxName("Permission granted to usergruop");
        part1.setRightBoxName("Available usergroups");
        // The listener receives this page, so it can reach the page when entries move between the
        // boxes.
        part1.addSelectionChangeListener(new ChangePermissionToUsergroupListener(this));
        part1.getSection().layout(true, true);
        addPart(part1);

    }

    public void refresh() {
        Log.getLogger().trace();

        try {
            // Assumes the editor input is a ResourceEditorInput; the cast throws for any other
            // input type.
            IResource res = ((ResourceEditorInput) editor.getEditorInput()).getResource();
            if (res instanceof IPermission) {
                // A resource with no backing permission leaves both boxes unchanged.
                if (((IPermission) res).getPermission() != null) {
                    UM_Permission p = ((IPermission) res).getPermission();

                    // TreeSets keep the names sorted and drop repeats, so each group name appears
                    // at most once per box.
                    SortedSet gUsergroups = new TreeSet();
                    SortedSet aUsergroups = new TreeSet();

                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    UM_Iterator uIter = um.getUsergroups().iterator();
                    while (uIter.hasNext()) {
                        UM_Usergroup ug = (UM_Usergroup) uIter.next();
                        aUsergroups.add(ug.getName());
                        // Example: for groups A, B and C where only B returns the permission, the
                        // loop gives granted {B} and available {A, B, C}.
                        if (ug.getPermissions().getPermission(p.getName()) != null) {
                            gUsergroups.add(ug.getName());
                        }
                    }
                    // Each name went into the available set, so granted names are removed to keep
                    // the two boxes disjoint; in the example the right box becomes {A, C}.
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
            // A failure while reading groups skips filling the boxes, but the base refresh below
            // still runs.
            Log.getLogger().error(e.getMessage(), e);
        }

        super.refresh();
    }

}
