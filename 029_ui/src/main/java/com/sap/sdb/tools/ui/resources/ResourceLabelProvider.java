/*
 * Labels resources with their label and icon through ResourceUtil; other objects get the default
 * LabelProvider text and no image.
 */
package com.sap.sdb.tools.ui.resources;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels and icons of resources.
 */
public class ResourceLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof IResource)
			return ((IResource) element).getLabel();
		// For other objects the base class returns toString, or an empty string for null.
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof IResource)
			return ResourceUtil.getImage((IResource) element);
		return null;
	}
}
