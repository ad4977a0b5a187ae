package com.sap.sdb.tools.ui.treeview;

import org.eclipse.ui.actions.ActionGroup;

/**
 * Actions a TreeView adds to those of its viewer; subclasses make them in makeActions.
 */
public class TreeViewActionGroup extends ActionGroup {

	private TreeView treeView;

	public TreeViewActionGroup(TreeView treeView) {
		this.treeView = treeView;
		makeActions();
	}

	public TreeView getTreeView() {
		return treeView;
	}

	protected void makeActions() {
	}
}
