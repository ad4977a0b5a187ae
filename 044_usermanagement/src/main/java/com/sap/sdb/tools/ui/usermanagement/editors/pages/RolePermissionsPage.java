/*
 * Lets the user view and change which permissions a role holds. A grant-boxes section lists the
 * granted permissions on the left and every other known permission on the right. createContent
 * builds the section and binds a selection listener to this page. refresh rebuilds both lists from
 * the role's permission set and the user management's full permission list. Both lists are sorted
 * name sets, and granted names are removed from the full set so no permission appears on both
 * sides.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.listener.ChangeRolePermissionsListener;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.GrantBoxesSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_PermissionsIterator;
import com.sap.sdb.tools.usermanagement.UM_Role;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RolePermissionsPage extends UMBasePage {

    /**
     * Set in createContent and filled by refresh.
     */
    private GrantBoxesSection part1;

    public RolePermissionsPage(UMPageEditor parent, Composite content) {
        super(parent, content, "Permissions");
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

        part1 = new GrantBoxesSection(editor, parent, "Grant Permissions");
        part1.setLeftBoxName("Granted Permissions");
        part1.setRightBoxName("Available Permissions");
        // The listener gets this page so it can respond when permissions move between the boxes.
        part1.addSelectionChangeListener(new ChangeRolePermissionsListener(this));
        part1.getSection().layout(true, true);
        addPart(part1);

    }

    public void refresh() {
        Log.getLogger().trace();

        try {
            IResource res = ((ResourceEditorInput) editor.getEditorInput()).getResource();
            if (res instanceof IRole) {
                // Without a backing role, refresh leaves the boxes untouched.
                if (((IRole) res).getRole() != null) {
                    UM_Role r = ((IRole) res).getRole();

                    // Granted names come directly from the role's own permission set.
                    SortedSet gPermissions = new TreeSet();
                    UM_PermissionsIterator pIter = r.getPermissions().iterator();
                    while (pIter.hasNext()) {
                        gPermissions.add(pIter.next().getName());
                    }

                    SortedSet aPermissions = new TreeSet();
                    UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
                    // This inner catch keeps a failure in reading all permissions from skipping
                    // the rest. The granted box is still filled, and the available box holds
                    // whatever names were read before the failure, possibly none.
                    try {
                        pIter = um.getPermissions().iterator();
                        while (pIter.hasNext()) {
                            aPermissions.add(pIter.next().getName());
                        }
                    } catch (UM_Exception e) {
                        Log.getLogger().error(e.getMessage(), e);
                    }

                    // Example: all {read, write, admin} with granted {write} give available
                    // {admin, read}, in sorted order.
                    Iterator iter = gPermissions.iterator();
                    while (iter.hasNext()) {
                        aPermissions.remove(iter.next());
                    }
                    part1.setLeftBoxEntries(gPermissions);
                    part1.setRightBoxEntries(aPermissions);
                    part1.getSection().layout();
                }
            }
        } catch (UM_Exception e) {
            // A failure reading the role's own permissions skips both boxes; the base refresh
            // still runs.
            Log.getLogger().error(e.getMessage(), e);
        }

        super.refresh();
    }

}
