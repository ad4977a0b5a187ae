/*
 * Overview page for a role, with an editable general section and a table of the permissions the
 * role holds. createContent caches the role from the editor input and fills the table once. It
 * also makes edits in the general section mark both that section and the editor dirty. refresh
 * reloads the table only when the page is stale. doSave writes the name and description back and
 * marks the page stale so the next refresh reloads; when the update fails it shows an error dialog
 * instead.
 */
package com.sap.sdb.tools.ui.usermanagement.editors.pages;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IRole;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.ui.usermanagement.editors.UMPageEditor;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.RoleGeneralSection;
import com.sap.sdb.tools.ui.usermanagement.editors.sections.TableSection;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Role;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RoleOverviewPage extends UMBasePage {

    private RoleGeneralSection part1;
    private TableSection part2;
    /**
     * Role resource taken from the editor input in createContent; it stays null if the input is
     * not a role.
     */
    private IRole role;

    public RoleOverviewPage(UMPageEditor parent, Composite content) {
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
        if (res instanceof IRole)
            role = (IRole) res;

        part1 = new RoleGeneralSection(editor, parent, "General");
        // Each text change marks the section dirty and notifies the editor, so the editor knows
        // there are unsaved changes.
        part1.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                part1.markDirty();
                ((UMPageEditor) editor).fireEditorDirty();
            }
        });
        addPart(part1);

        // Two-column table; the given message is shown when the role has no permissions.
        part2 = new TableSection(editor, parent, "Permissions", "Role has no permissions.", new String[]{"Name",
                "Description"});
        part2.getSection().layout(true, true);
        addPart(part2);
        // role is used without a null check, so the editor input must hold an IRole when this page
        // is built.
        if (role.getRole() != null) {
            try {
                part2.setPermissions(role.getRole().getPermissions());
            } catch (UM_Exception e) {
                Log.getLogger().error(e.getMessage(), e);
            }
        }

    }

    public void refresh() {
        try {
            // Only a stale page reloads the permissions. doSave marks the page stale after a
            // successful update, so the refresh that follows fetches fresh data.
            if (isStale()) {
                if (role.getRole() == null) {
                    // A role resource with no backing role clears the table by passing null.
                    part2.setPermissions(null);
                } else {
                    part2.setPermissions(role.getRole().getPermissions());
                }
            }
        } catch (UM_Exception e) {
            Log.getLogger().error(e.getMessage(), e);
        }

        super.refresh();
    }

    public void doSave(IProgressMonitor monitor) {
        // One unit of work, which is the single update call.
        monitor.beginTask("update role", 1);
        IEditorInput input = editor.getEditorInput();
        IResource res = ((ResourceEditorInput) input).getResource();
        if (res instanceof IRole) {
            if (((IRole) res).getRole() != null) {
                // Values are read from the general section's fields, including edits that are not
                // yet saved.
                String name = part1.getRoleName();
                String description = part1.getRoleDescription();

                UM_Role r = ((IRole) res).getRole();
                try {
                    r.updateNameAndDescription(name, description);
                    markStale();
                } catch (UM_Exception e) {
                    // Setting cancel and returning skips super.doSave, so the base save steps
                    // never run for a failed update.
                    monitor.setCanceled(true);
                    Log.getLogger().error(e.getMessage(), e);
                    // 46: a role with this name already exists
                    if (e.errorCode() == UM_Exception.ERR_UM_NOT_ALLOWED_DUPLICATE) {
                        // A duplicate name gets a message that quotes the rejected name; any other
                        // error code gets a generic message pointing to the log.
                        MessageDialog.openError(null, "Error", "Role's name \"" + name
                                + "\" exist already in usermanagement. " + "Choose another name for this role.");
                    } else {
                        MessageDialog
                                .openError(null, "Error", "Error occured. See log file for more information.");
                    }
                    return;
                }

                // The base save first calls refresh, which reloads the permission table here
                // because markStale was just called.
                super.doSave(monitor);
                monitor.done();
                return;
            }
        }

        // Reached when the input is not a role or has no backing role; nothing is written and the
        // save is reported as cancelled.
        monitor.setCanceled(true);
    }

}
