package com.sap.sdb.tools.ui.widgets;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The label shows the resource icon and label
 *
 */
public class ResourceLabel extends CLabel {
	
	public ResourceLabel(Composite parent, int style) {
		this(parent, style, null);

	}
	
	public ResourceLabel(Composite parent, int style, IResource resource) {
		super(parent, style);
		setResource(resource);
	}
	
	public void setResource(IResource resource) {
		// A null resource, or one with no workbench adapter, clears both image and text instead of
		// keeping the previous ones.
		IWorkbenchAdapter ad = getAdapter(resource);
		if (ad!=null){
			setImage(ad.getImageDescriptor(resource).createImage());
			setText(ad.getLabel(resource));
		}else{
			setImage(null);
			setText(null);
		}	
		
	}
	
	private IWorkbenchAdapter getAdapter(Object object){
		// Also true for null, so callers get null rather than an exception.
		if (!(object instanceof IAdaptable)){
			return null;
		}
		
		return ((IAdaptable)object).getAdapter(IWorkbenchAdapter.class);
	}

}
