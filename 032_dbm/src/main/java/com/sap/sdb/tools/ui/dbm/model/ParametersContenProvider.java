/*
 * Feeds parameter tree viewers, treating every group and every parameter as expandable and passing
 * their children to a deferred tree content manager that loads them in the background. The manager
 * and viewer are set up in inputChanged, which must run before any group or parameter is expanded.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

/**
 * Provides a content to the parameters tree viewers
 */
public class ParametersContenProvider extends BaseWorkbenchContentProvider {
	
	/** Deferred content manager */
	private DeferredTreeContentManager manager;
	
	/** Parameters tree viewer */
	private TreeViewer treeViewer;
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.model.BaseWorkbenchContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		
		// Groups and parameters report children without fetching anything, so expanding them is
		// what starts the background load.
		if ( element instanceof IDM_ParameterGroup ) {
			return true;
		}
		else if ( element instanceof IDM_Parameter ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.model.BaseWorkbenchContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object element) {
		
		if ( element instanceof IDM_ParameterGroup ) {
			return manager.getChildren(element);
		}
		if ( element instanceof IDM_Parameter ) {
			return manager.getChildren(element);
		}
		return super.getChildren(element);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.model.BaseWorkbenchContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		this.treeViewer = (TreeViewer) viewer;
		// A new manager is built on each input change, tied to this provider and the current tree
		// viewer.
		manager = new DeferredTreeContentManager(this, this.treeViewer);
		
		if ( oldInput instanceof IDM_ParameterGroup ) {
			
		}
		if ( newInput instanceof IDM_ParameterGroup ) {
			
		}
	}
}
