/*
 * Acts as the top node of a tree: its name and path are both the slash, it has no icon or
 * namespace, and it learns its owning tree only through initialize, which the Tree constructor
 * calls.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.IRoot;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.base.Resource;

public class Root
	extends
		Resource
	implements
		IRoot {

	private ITree tree;

	public void initialize(ITree tree) {
		this.tree = tree;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IRoot#getTree()
	 */
	public ITree getTree() {
		return tree;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getName()
	 */
	public String getName() {
		return "/";
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.Resource#getPath()
	 */
	public String getPath() {
		return "/";
	}

	public String getIcon() {
		return null;
	}

	public String getNamespace() {
		return null;
	}
 }
