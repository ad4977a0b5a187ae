/*
 * Action context that keeps a tree viewer together with the selection taken from its inner tree
 * viewer at construction, so action groups can reach the viewer.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.ui.treeview.TreeViewTreeViewer;

import org.eclipse.ui.actions.ActionContext;

public class ExplorerEasyViewActionContext extends ActionContext {
	private TreeViewTreeViewer viewer;

	public ExplorerEasyViewActionContext(TreeViewTreeViewer viewer) {
		super(viewer.getTreeViewer().getSelection());
		this.viewer = viewer;
	}

	public TreeViewTreeViewer getViewer() {
		return viewer;
	}

}
