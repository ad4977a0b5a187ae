/*
 * Orders viewer elements first by category, lower first, then by the parent's own IResourceSorter
 * if it has one, else by the resource's compareTo; pairs that are not both resources fall back to
 * ViewerSorter.
 */
package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.IResourceSorter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts resources by category, then as their parent sorts them, else by name.
 */
public class ResourceSorter extends ViewerSorter {

	public int category(Object element) {
		if (element instanceof IResourceCategory)
			return ((IResourceCategory) element).getCategory();
		return 0;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int cat1 = category(e1);
		int cat2 = category(e2);
		if (cat1 != cat2)
			return cat1 - cat2;
		if (e1 instanceof IResource && e2 instanceof IResource) {
			IResource r1 = (IResource) e1;
			IResource r2 = (IResource) e2;
			// Only the first element's parent is consulted.
			if (r1.getParent() instanceof IResourceSorter)
				return ((IResourceSorter) r1.getParent()).compare(r1, r2);
			return r1.compareTo(r2);
		}
		return super.compare(viewer, e1, e2);
	}
}
