/*
 * A Collapse All action that collapses every node of a tree viewer; it does nothing until a viewer
 * is given, through the constructor or setViewer.
 */
package com.sap.sdb.tools.ui.actions;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;

public class CollapseAllAction extends Action {

	private AbstractTreeViewer viewer;

	public CollapseAllAction() {
		this(null);
	}

	/**
	 * The viewer may be supplied later via setViewer.
	 */
	public CollapseAllAction(AbstractTreeViewer viewer) {
		super("Collapse All", ResourceImages.getToolImageDescriptor(ResourceImages.IMG_TOOL16_COLLAPSE_ALL, true));
		this.viewer = viewer;
	}

	public void setViewer(AbstractTreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void run() {
		// The viewer stays null after the no-argument constructor until setViewer is called.
		if (viewer != null)
			viewer.collapseAll();
	}
}
