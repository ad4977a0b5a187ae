/*
 * Supplies viewer labels and images for DeferredItem objects by asking each item itself, and falls
 * back to the base workbench adapter for any other object.
 */
package com.sap.sdb.tools.ui.dbm.model;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.WorkbenchAdapter;

/**
 * Create the DeferredItem adapter
 */
public class DeferredAdapter extends WorkbenchAdapter {
	
	public String getLabel(Object obj) {
		if (obj instanceof DeferredItem)
			return ((DeferredItem) obj).getLabel();
		return super.getLabel(obj);
	}
	
	public ImageDescriptor getImageDescriptor(Object obj) {
		if (obj instanceof DeferredItem)
			return ((DeferredItem) obj).getImageDescriptor();
		return super.getImageDescriptor(obj);
	}
}
