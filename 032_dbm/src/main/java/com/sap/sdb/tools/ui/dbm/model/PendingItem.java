/*
 * A fixed deferred item whose label is "Pending..." and whose icon is the pending image; both
 * values are the same for every instance.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Displays a pending item
 */
public class PendingItem extends DeferredItem {
	
	/** {@inheritDoc} */
	public String getLabel() {
		return "Pending...";
	}
	
	/** {@inheritDoc} */
	public ImageDescriptor getImageDescriptor() {
		return ResourceImages.getImageDescriptor("obj16/pending");
	}
}
