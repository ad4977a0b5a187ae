package com.sap.sdb.tools.ui.editors;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.resources.ResourceUtil;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a resource; two inputs are equal when they hold the same resource.
 */
public class ResourceEditorInput extends PlatformObject implements IEditorInput, IEditorLinkAdapter {

	private IResource resource;

	public ResourceEditorInput(IResource resource) {
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	public IResource getEditorLinkResource() {
		return resource;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ResourceUtil.getImageDescriptor(resource);
	}

	public String getName() {
		return resource.getLabel();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return resource.getLabelPath();
	}

	public boolean equals(Object obj) {
		return obj instanceof ResourceEditorInput && ((ResourceEditorInput) obj).resource == resource;
	}

	public int hashCode() {
		return resource.hashCode();
	}

	/** Releases the input when its editor closes; nothing is held beyond the resource. */
	public void dispose() {
	}
}
