/*
 * Carries the resource being logged out as the event source; getResource casts that source back to
 * IResource.
 */
package com.sap.sdb.tools.ui.usermanagement.logout;

import com.sap.sdb.tools.resources.base.IResource;

import java.util.EventObject;

public class LogoutEvent extends EventObject {

	private static final long serialVersionUID = 2218074673170009478L;

	public LogoutEvent(IResource resource) {
		super(resource);
	}
	
	public IResource getResource() {
		return (IResource) getSource();
	}
}
