package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.ui.treeview.TreeView;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The base class for all Database Studio actions for the TreeView instance
 * 
 */
public abstract class TreeViewAction extends BaseResourceAction {
	private TreeView treeView = null;

	/**
	 * Constructor
	 *
	 * @param treeView
	 * @param text
	 * @param image
	 */
	public TreeViewAction(TreeView treeView, String text, ImageDescriptor image) {
		super(text, image);
		// The tree view is fixed at construction; this class offers no setter for it.
		this.treeView = treeView;
	}

	public TreeView getTreeView() {
		return treeView;
	}
}
