/*
 * A workbench view that wraps a TreeViewTreeViewer over the tree a subclass supplies through
 * getTree, and keeps view state under the subclass's getViewID. createPartControl builds the
 * viewer, makes its inner TreeViewer the site's selection provider, fills the action bars from a
 * lazily made TreeViewActionGroup and registers a part listener that hands each activated editor
 * to the viewer. saveViewState stores the expanded and selected resources as path strings plus the
 * linking flag. restoreViewState walks each stored path down from the tree root to find the
 * resources again, and drops any path that no longer resolves.
 */
package com.sap.sdb.tools.ui.treeview;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.internal.Path;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;

/**
 * A view showing a resource tree in a TreeViewTreeViewer. Its expanded and selected resources
 * and the linking are kept in the preferences of the connected user.
 */
public abstract class TreeView extends ViewPart implements ISetSelectionTarget {

	private TreeViewTreeViewer viewer;
	private TreeViewActionGroup actionGroup = null;

	/**
	 * Only editor activations are passed on to the viewer; the other part events are ignored. The
	 * listener is added to the page in createPartControl and removed in dispose.
	 */
	private IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
			if (part instanceof IEditorPart)
				viewer.editorActivated((IEditorPart) part);
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	};

	public abstract String getViewID();

	public abstract ITree getTree();

	public void createPartControl(Composite parent) {
		// The anonymous subclass lets selection changes reach this view's handleSelectionChanged
		// after the viewer's own handling has run.
		viewer = new TreeViewTreeViewer(parent, SWT.NONE, this) {
			protected void handleSelectionChanged(SelectionChangedEvent event) {
				super.handleSelectionChanged(event);
				TreeView.this.handleSelectionChanged(event);
			}
		};
		// Other workbench parts see the inner TreeViewer's selection as this view's selection.
		getSite().setSelectionProvider(viewer.getTreeViewer());
		getActionGroup().fillActionBars(getViewSite().getActionBars());
		getSite().getPage().addPartListener(partListener);
		// handleClosed runs when the SWT tree is disposed, not from this view's dispose method.
		getTreeViewer().getTree().addDisposeListener(e -> handleClosed());
	}

	public void dispose() {
		getSite().getPage().removePartListener(partListener);
		super.dispose();
	}

	public void setFocus() {
		viewer.setFocus();
	}

	public TreeViewActionGroup getActionGroup() {
		// Created once on first call and reused, so fillActionBars and every later
		// updateActionBars act on the same group.
		if (actionGroup == null) {
			actionGroup = new TreeViewActionGroup(this);
		}
		return actionGroup;
	}

	public TreeViewTreeViewer getViewer() {
		return viewer;
	}

	public TreeViewer getTreeViewer() {
		return viewer.getTreeViewer();
	}

	public IContentProvider getContentProvider() {
		return viewer.getContentProvider();
	}

	public void setInput(IResource resource) {
		viewer.setInput(resource);
	}

	public void selectReveal(ISelection selection) {
		viewer.selectReveal(selection);
	}

	/**
	 * Each call makes a new preferences object keyed by the view id, so save and restore each read
	 * or write their own instance.
	 */
	public TreeViewPreferences getPreferences() {
		return new TreeViewPreferences(getViewID());
	}

	/**
	 * Called when the tree of the view opens; does nothing by default.
	 */
	public void handleOpened() {
	}

	/**
	 * Called when the tree of the view closes; does nothing by default.
	 */
	public void handleClosed() {
	}

	protected void handleSelectionChanged(SelectionChangedEvent event) {
		getActionGroup().updateActionBars();
	}

	/**
	 * Expands and selects the resources stored by saveViewState.
	 */
	public void restoreViewState() {
		TreeViewPreferences preferences = getPreferences();
		List<IResource> expanded = findResources(preferences.getExpanded());
		// Expansion is applied before the selection, and the selection is set with reveal true so
		// the selected items scroll into view.
		getTreeViewer().setExpandedElements(expanded.toArray());
		getTreeViewer().setSelection(new StructuredSelection(findResources(preferences.getSelected())), true);
		viewer.setLinkingEnabled(preferences.getLinkToEditor());
	}

	public void saveViewState() {
		TreeViewPreferences preferences = getPreferences();
		preferences.setExpanded(getPaths(getTreeViewer().getExpandedElements()));
		// The cast relies on a TreeViewer always giving a structured selection; getPaths drops any
		// selected element that is not an IResource.
		preferences.setSelected(getPaths(((IStructuredSelection) getTreeViewer().getSelection()).toArray()));
		preferences.setLinkToEditor(viewer.isLinkingEnabled());
		preferences.save();
	}

	private String[] getPaths(Object[] elements) {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof IResource)
				paths.add(((IResource) elements[i]).getPath());
		}
		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * Each path is resolved from getTree().getRoot() one segment at a time through getChild. A
	 * missing child makes current null, which ends the inner loop and skips that path. Example:
	 * for a path with segments a and b, where a has no child b, nothing is added. A path with zero
	 * segments yields the root itself.
	 */
	private List<IResource> findResources(String[] paths) {
		List<IResource> resources = new ArrayList<IResource>();
		for (int i = 0; i < paths.length; i++) {
			IResource current = getTree().getRoot();
			Path path = new Path(paths[i]);
			for (int j = 0; j < path.segementCount() && current != null; j++)
				current = current.getChild(path.segment(j));
			if (current != null)
				resources.add(current);
		}
		return resources;
	}
}
