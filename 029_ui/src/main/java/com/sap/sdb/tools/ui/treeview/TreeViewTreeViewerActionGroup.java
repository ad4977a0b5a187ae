/*
 * Action group for the tree view; it adds nothing and passes the view part and tree composite to
 * the main group.
 */
package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.ui.actiongroups.MainActionGroup;

import org.eclipse.ui.IViewPart;

/**
 * @see MainActionGroup
 */
public class TreeViewTreeViewerActionGroup extends MainActionGroup {

    public TreeViewTreeViewerActionGroup(IViewPart viewPart, TreeViewTreeViewer viewer) {
        super(viewPart, viewer);
    }
}
