/*
 * Resolves paths against a root resource by walking child names segment by segment, lists
 * descendants by class, and owns the marker manager for its resources. Constructing a tree hands
 * itself to the root through initialize, so the root can report its tree. The workspace is not
 * stored but fetched from the plugin on each call.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IMarkerManager;
import com.sap.sdb.tools.resources.base.IPath;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IRoot;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.IWorkspace;

import java.util.ArrayList;

/**
 * A resource tree below a root, with its own marker manager.
 */
public class Tree
	implements
		ITree {

	private String id;

	protected IRoot root;

	private MarkerManager markerManager;

	public Tree(String id, IRoot root) {
		this.id = id;
		this.root = root;
		// A null root is allowed; then every lookup returns null and getResources returns an empty
		// array.
		if (root != null) {
			root.initialize(this);
		}
		this.markerManager = new MarkerManager();
	}

	public String getID() {
		return id;
	}

	public IRoot getRoot() {
		return root;
	}

	public IWorkspace getWorkspace() {
		return BaseResourcesPlugin.getWorkspace();
	}

	public IResource findResource(String path) {
		return findResource(new Path(path));
	}
	
	public IResource findResourceWithEscapedPath(String path) {
		// Uses character 1 as separator, so slashes inside the string stay part of the segment
		// names.
		return findResource(new Path(path, (char)1));
	}

	public IResource findResource(IPath path) {
		if(root != null) {
			IResource node = (IResource) root;
			IResource next = null;
			//see if the path matches any of the tree nodes
			for (int i = 0; i < path.segementCount(); i++) {
				next = node.getChild(path.segment(i));
				if (next == null) {
					// The first missing child ends the search.
					return null;
				} else {
					node = next;
				}
			}
			// Zero segments leave node at the root, so the root path resolves to the root.
			return node;
		} else {
			return null;
		}
	}

	public boolean includes(String path) {
		return findResource(path) != null;
	}
	
	public boolean includes(IPath path) {
		return findResource(path) != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.ITree#getResources(java.lang.Class)
	 */
	public IResource[] getResources(Class clazz) {
		ArrayList<IResource> list = new ArrayList<IResource>();
		if (root != null) {
			getResources(root, clazz, list);
		}

		return list.toArray(new IResource[list.size()]);
	}

	@SuppressWarnings("unchecked")
	private void getResources(IResource parent, Class clazz, ArrayList<IResource> list) {
		IResource[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Matches subclasses and implementers too; the root itself is never tested, only its
			// descendants, in pre-order.
			if (clazz.isAssignableFrom(children[i].getClass())) {
				list.add(children[i]);
			}
			getResources(children[i], clazz, list);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.sdb.tools.resources.base.ITree#getMarkerManager()
	 */
	public IMarkerManager getMarkerManager() {
		return markerManager;
	}
}
