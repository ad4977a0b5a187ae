/*
 * Shows an IResource's icon and text, taken from its IWorkbenchAdapter. setResource creates a new
 * image, installs it, then disposes the previous one, and a dispose listener frees the last image
 * along with the widget.
 */
package com.sap.sdb.tools.ui.widgets;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The label shows the resource icon and label
 *
 */
public class ResourceLabel extends CLabel {
	
	// the image created for the current resource; disposed when replaced and with the label
	private Image image;
	
	public ResourceLabel(Composite parent, int style) {
		this(parent, style, null);

	}
	
	public ResourceLabel(Composite parent, int style, IResource resource) {
		super(parent, style);
		setResource(resource);
		addDisposeListener(e -> { if (image != null) image.dispose(); });
	}
	
	public void setResource(IResource resource) {
		IWorkbenchAdapter ad = getAdapter(resource);
		Image old = image;
		// A null or non-adaptable resource, or one without a workbench adapter, clears both the
		// image and the text.
		if (ad!=null){
			image = ad.getImageDescriptor(resource).createImage();
			setImage(image);
			setText(ad.getLabel(resource));
		}else{
			image = null;
			setImage(null);
			setText(null);
		}	
		// The old image is disposed only after its replacement is set, so the label never paints a
		// disposed image.
		if (old != null) old.dispose();
		
	}
	
	private IWorkbenchAdapter getAdapter(Object object){
		if (!(object instanceof IAdaptable)){
			return null;
		}
		
		return ((IAdaptable)object).getAdapter(IWorkbenchAdapter.class);
	}

}
