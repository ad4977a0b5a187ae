/*
 * Lets workbench viewers treat IResource objects as tree nodes by forwarding children, parent,
 * label and icon queries to the resource itself. Any other object gets a neutral answer: an empty
 * array, null, false or the label "unknown".
 */
package com.sap.sdb.tools.ui.model;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;

public class WorkbenchResourceAdapter extends WorkbenchAdapter {
	
	public Object[] getChildren(Object o) {
		if (o instanceof IResource) {
			return ((IResource)o).getChildren();
		} else {
			return new Object[] {};
		}
	}	

	/**
	 * Returns an icon only when the resource declares one, with ResourceUtil building the
	 * descriptor; otherwise it returns null.
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof IResource) { 
			IResource resource = (IResource) object;

			if (resource.getIcon() != null) {
			    return ResourceUtil.getImageDescriptor(resource);
            }
		}

		return null;
	}	

	public String getLabel(Object o) {
		if (o instanceof IResource) {
			return ((IResource)o).getLabel();
		} else {			
			return "unknown";
		}
	}

	public Object getParent(Object o) {		
		if (o instanceof IResource) {
			return ((IResource)o).getParent();	
		} else {
			return null;
		}
	}
	
	public boolean hasChildren(Object o) {
		if (o instanceof IResource) {
			return ((IResource)o).hasChildren();
		} else {
			return false;
		}
	}
	
	/**
	 * Calls fetchDeferredChildren with both arguments null before reading getChildren, so the
	 * children are requested first. The call runs synchronously and returns only after that fetch
	 * finishes.
	 */
	public Object[] fetchChildren(Object o) {
		if (o instanceof IResource) {						
			((IResource)o).fetchDeferredChildren(null, null);			
			return ((IResource)o).getChildren();
		} else {			
			return new Object[]{};
		}
	}
}
