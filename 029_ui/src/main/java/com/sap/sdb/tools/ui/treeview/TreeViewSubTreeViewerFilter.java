package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows only the resources below the root, and the root itself; a null root shows all.
 */
public class TreeViewSubTreeViewerFilter extends ViewerFilter {

	private IResource root;

	public TreeViewSubTreeViewerFilter(IResource root) {
		this.root = root;
	}

	public IResource getRoot() {
		return root;
	}

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (root == null)
			return true;
		return element == root || (element instanceof IResource && ((IResource) element).isChildOf(root));
	}
}
