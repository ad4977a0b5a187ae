/*
 * Extends the multi-viewer with three fixed panes addressed through VIEWER_ITEM, whose ordinal is
 * passed on as the base class's viewer index: My Repository, My Current Work and a sub tree.
 * setInput fills the first two panes only while they still have no input, using children of the
 * first connected user under "/World", then always sets the sub tree input. The sub tree hides
 * nodes labelled like the other two panes, and an activated editor's resource is reflected in all
 * three panes.
 */
package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.ui.editors.ResourceEditorInput;
import com.sap.sdb.tools.ui.testhelper.ControlConstants;
import com.sap.sdb.tools.ui.treeview.TreeViewTreeViewer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

public class ExplorerEasyViewer extends ExplorerMultiViewer {
	/**
	 * Declaration order is significant: each constant's ordinal is its viewer index, and
	 * getViewerCount counts the constants, so reordering or adding one shifts every index.
	 */
	public enum VIEWER_ITEM {
		MYREPOSITORY("My Repository"),

		MYCURRENTWORK("My Current Work"),

		SUBTREE("");

		private String title;

		VIEWER_ITEM(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Overloads the generated valueOf(String) with an index lookup; an index outside 0 to 2
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public static VIEWER_ITEM valueOf(int index) {
			return VIEWER_ITEM.values()[index];
		}
	};

	public ExplorerEasyViewer(Composite parent, int style, IViewPart part) {
		super(parent, style, part);
	}

	public TreeViewTreeViewer getViewer(VIEWER_ITEM item) {
		return getViewer(item.ordinal());
	}

	public TreeViewer getTreeViewer(VIEWER_ITEM item) {
		return getTreeViewer(item.ordinal());
	}

	/**
	 * If no connected user or matching child is found, the pane input stays null and the lookup is
	 * retried on the next call.
	 */
	public void setInput(IResource resource) {
		if (getInput(VIEWER_ITEM.MYREPOSITORY) == null) {
			IResource myRepositories = findMyRepositories();
			setInput(VIEWER_ITEM.MYREPOSITORY, myRepositories);
			setHome(VIEWER_ITEM.MYREPOSITORY, myRepositories);
		}

		if (getInput(VIEWER_ITEM.MYCURRENTWORK) == null) {
			IResource myCurrentWork = findMyCurrentWork();
			setInput(VIEWER_ITEM.MYCURRENTWORK, myCurrentWork);
			setHome(VIEWER_ITEM.MYCURRENTWORK, myCurrentWork);
		}

		setInput(VIEWER_ITEM.SUBTREE, resource);
	}

	public IResource getInput(VIEWER_ITEM item) {
		return getInput(item.ordinal());
	}

	public void setInput(VIEWER_ITEM item, IResource resource) {
		setInput(item.ordinal(), resource);
	}

	public void setHome(VIEWER_ITEM item, IResource resource) {
		setHome(item.ordinal(), resource);
	}

	public VIEWER_ITEM getCurrentItem() {
		return VIEWER_ITEM.valueOf(getCurrentIndex());
	}

	public void setVisible(VIEWER_ITEM item, boolean visible) {
		setVisible(item.ordinal(), visible);
	}

	@Override
	protected int getViewerCount() {
		// Three panes, one per VIEWER_ITEM constant.
		return VIEWER_ITEM.values().length;
	}

	@Override
	public void editorActivated(IEditorPart editor) {
		// synchronize My Current Work selection
		IEditorInput input = editor.getEditorInput();
		// Only resource editor inputs move the My Current Work selection; other inputs go straight
		// to the other two panes.
		if (input instanceof ResourceEditorInput) {
			ResourceEditorInput resourceInput = (ResourceEditorInput) input;
			IResource resource = resourceInput.getResource();
			ISelection newSelection = new StructuredSelection(resource);
			TreeViewer treeViewer = getViewer(VIEWER_ITEM.MYCURRENTWORK).getTreeViewer();
			// An equal selection is only scrolled into view, otherwise it is replaced and
			// revealed.
			if (treeViewer.getSelection().equals(newSelection)) {
				treeViewer.getTree().showSelection();
			} else {
				treeViewer.setSelection(newSelection, true);
			}
		}

		// synchronize My Repository selection
		getViewer(VIEWER_ITEM.MYREPOSITORY).editorActivated(editor);
		// synchronize SUBTREE selection
		getViewer(VIEWER_ITEM.SUBTREE).editorActivated(editor);
	}

	@Override
	protected void createContent() {
		super.createContent();

		// Each pane's tree control gets a fixed name so it can be identified by name.
		ControlConstants.setControlName(getTreeViewer(VIEWER_ITEM.MYREPOSITORY).getControl(),
				"com.sap.sdb.tools.ui.explorer.easyview.repository");
		ControlConstants.setControlName(getTreeViewer(VIEWER_ITEM.MYCURRENTWORK).getControl(),
				"com.sap.sdb.tools.ui.explorer.easyview.currentwork");
		ControlConstants.setControlName(getTreeViewer(VIEWER_ITEM.SUBTREE).getControl(),
				"com.sap.sdb.tools.ui.explorer.easyview.maintree");

		// hide the My Repository and My Current Work nodes in the sub tree
		getTreeViewer(VIEWER_ITEM.SUBTREE).addFilter(new ViewerFilter() {
			// The filter applies to every element, not only top-level ones, so any matching node
			// in the sub tree is hidden.
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof IResource) {
					IResource resource = (IResource) element;
					// Labels are compared case-insensitively, e.g. a node labelled "MY CURRENT
					// WORK" is hidden as well.
					if (resource.getLabel().equalsIgnoreCase(VIEWER_ITEM.MYREPOSITORY.getTitle())
							|| resource.getLabel().equalsIgnoreCase(VIEWER_ITEM.MYCURRENTWORK.getTitle())) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean setFocus() {
		// Focus always goes to the sub tree pane.
		return getViewer(VIEWER_ITEM.SUBTREE).setFocus();
	}

	@Override
	public void dispose() {
		// Each pane's viewer is disposed before the base class is.
		VIEWER_ITEM[] items = VIEWER_ITEM.values();
		for (int i = 0; i < items.length; i++) {
			getViewer(items[i]).dispose();
		}

		super.dispose();
	}

	/**
	 * Search for My Current Work directory.
	 * 
	 * @return My Current Work directory
	 */
	private IResource findMyCurrentWork() {
		// Returns the first child of the connected user whose label matches "My Current Work"
		// ignoring case, or null when there is no user or no match.
		IResource user = findConnectedUser();
		if (user != null) {
			// get all child of user
			IResource[] children = user.getChildren();
			for (int i = 0; i < children.length; i++) {
				// navigate till 'My Current Work' is found
				if (children[i].getLabel().equalsIgnoreCase(VIEWER_ITEM.MYCURRENTWORK.getTitle())) {
					return children[i];
				}
			}
		}

		return null;
	}

	/**
	 * Search for My Repository directory.
	 * 
	 * @return My Repository directory
	 */
	private IResource findMyRepositories() {
		// Same search as for My Current Work, matching the "My Repository" title instead.
		IResource user = findConnectedUser();
		if (user != null) {
			// get all child of user
			IResource[] children = user.getChildren();
			for (int i = 0; i < children.length; i++) {
				// navigate till 'My Repository' is found
				if (children[i].getLabel().equalsIgnoreCase(VIEWER_ITEM.MYREPOSITORY.getTitle())) {
					return children[i];
				}
			}
		}

		return null;
	}

	/**
	 * Search for user node.
	 * 
	 * @return user node
	 */
	private IResource findConnectedUser() {
		// Null when the default tree has no "/World" resource.
		IResource world = BaseResourcesPlugin.getWorkspace().getDefaultTree().findResource("/World");
		if (world == null) {
			return null;
		}

		IResource[] children = world.getChildren(ConnectedUser.class);
		// With several connected users only the first child returned is used.
		if (children.length > 0) {
			return children[0];
		}

		return null;
	}
}
