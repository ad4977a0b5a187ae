package com.sap.sdb.tools.ui.dbm.model;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Item displayed in a viewer with its own label and image
 */
public abstract class DeferredItem extends PlatformObject {
	
	/**
	 * Returns the label for the deferred item
	 * 
	 * @return label
	 */
	public abstract String getLabel();
	
	/**
	 * Returns the image descriptor for this item
	 * 
	 * @return image descriptor
	 */
	public abstract ImageDescriptor getImageDescriptor();
}
