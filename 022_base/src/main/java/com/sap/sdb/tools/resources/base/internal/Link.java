/*
 * Presents another resource under that resource's own path, forwarding icon, label and namespace
 * to it and exposing it through getResource.
 */
package com.sap.sdb.tools.resources.base.internal;

import com.sap.sdb.tools.resources.base.ILink;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.Resource;

public class Link
	extends
		Resource
	implements
		ILink {

	private IResource resource;

	public Link(IResource resource) {
		// Reads the path from the argument, so a null resource throws here.
		super(resource.getPath());
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	public String getIcon() {
		return resource.getIcon();
	}

	public String getLabel() {
		return resource.getLabel();
	}
	
	public String getNamespace() {
		return resource.getNamespace();
	}

}
