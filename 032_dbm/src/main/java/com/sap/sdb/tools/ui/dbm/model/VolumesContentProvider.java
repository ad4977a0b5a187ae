/*
 * Gives the volume tree its structure, handing the children of IDM_Volumes and IDM_Volume to a
 * DeferredTreeContentManager so they are fetched in the background through the registered deferred
 * adapter.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Volume;
import com.sap.sdb.tools.databasemanagement.IDM_Volumes;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class VolumesContentProvider extends BaseWorkbenchContentProvider {

	private TreeViewer treeViewer;
	/**
	 * Created in inputChanged; getChildren for volumes needs inputChanged to have run first, or
	 * manager is null.
	 */
	private DeferredTreeContentManager manager;

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof IDM_Volumes) {
			// The volume list always reports children, so it can be expanded before its volumes
			// load; a volume only reports children when it is mirrored.
			return true;
		} else if (element instanceof IDM_Volume) {
			return ((IDM_Volume) element).isMirrored();
		}
		return false;
	}

	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof IDM_Volumes) {
			return manager.getChildren(element);
		} else if (element instanceof IDM_Volume) {
			return manager.getChildren(element);
		}
		return super.getChildren(element);
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The cast requires the viewer to be a TreeViewer; each input change replaces the manager.
		treeViewer = (TreeViewer) viewer;
		manager = new DeferredTreeContentManager(this, treeViewer);
		if (oldInput instanceof IDM_Volumes) {
		}
		if (newInput instanceof IDM_Volumes) {
		}
	}

}
