/*
 * List entry with the fixed label "Continue..." and the obj16/next image; all other behaviour
 * comes from DeferredItem.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.resources.ResourceImages;

import org.eclipse.jface.resource.ImageDescriptor;

public class ContinueItem extends DeferredItem {

	@Override
	public String getLabel() {
		return "Continue..."; //$NON-NLS-1$
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return ResourceImages.getImageDescriptor("obj16/next"); //$NON-NLS-1$
	}

}
