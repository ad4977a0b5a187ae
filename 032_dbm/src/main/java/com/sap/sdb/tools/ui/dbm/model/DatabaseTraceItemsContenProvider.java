/*
 * Content provider that expands only trace objects. hasChildren is true just for
 * IDM_DatabaseTrace, getChildren returns its items with no refresh step, and input changes are
 * ignored.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_DatabaseTrace;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class DatabaseTraceItemsContenProvider extends BaseWorkbenchContentProvider {

	public boolean hasChildren(Object element) {
		
		if (element instanceof IDM_DatabaseTrace)
			return true;
		return false;
	}

	@Override
	public Object[] getChildren(Object element) {

		if (element instanceof IDM_DatabaseTrace) {
    		IDM_DatabaseTrace dmDBTrace = (IDM_DatabaseTrace) element;
	    	
	    	return dmDBTrace.getItems();
    	}
    	
		return super.getChildren(element);
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
