/*
 * Stands in as a "Pending..." row with a pending icon while a background job loads a resource's
 * children or extensions. ResourceContentProvider puts one at the front of a child list and later
 * removes it from the viewer. The removed flag records that removal so it happens once; the
 * placeholder has no parent and no children.
 */
package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.base.IResourceCategory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class PendingFetchAdapter implements IWorkbenchAdapter, IAdaptable, IResourceCategory {
	
	/**
	 * Set by ResourceContentProvider.clearPendingFetchAdapter after the viewer item is removed;
	 * later clear attempts check it and do nothing.
	 */
	boolean removed = false;
	
	/**
	 * Creates a new PendingFetchAdapter.
	 */
	public PendingFetchAdapter() {
		super();
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removedValue) {
		removed = removedValue;
	}

	public Object[] getChildren(Object o) {
		return new Object[0];
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return ResourceImages.getImageDescriptor("obj16/pending");
	}

	public String getLabel(Object o) {
		return "Pending...";
	}

	public Object getParent(Object o) {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Only IWorkbenchAdapter is offered. It returns this object, so workbench label providers
		// get the fixed label and icon below.
		if (adapter == IWorkbenchAdapter.class) {
			return this;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.resources.base.IResourceCategory#getCategory()
	 */
	public int getCategory() {
		// Category 0 for the placeholder row.
		return 0;
	}
}
