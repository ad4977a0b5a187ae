/*
 * Refreshes one connection key in two steps, calling prepareRefresh and then executeRefresh on the
 * key itself, in that order.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate2;
import com.sap.sdb.tools.ui.usermanagement.Log;

import org.eclipse.ui.IWorkbenchPart;

public class RefreshConnectionKeyAction implements IResourceActionDelegate2 {
	private IWorkbenchPart part;

	public RefreshConnectionKeyAction() {
		super();
	}
	
	/**
	 * Refreshes only the selected ConnectionKey.
	 */
	public boolean run(IResource resource) {
		Log.getLogger().trace();
		
		// Any other resource type is ignored, but run still returns true.
		if (resource instanceof IConnectionKey) {
			IConnectionKey connectionKey = (IConnectionKey) resource;
			connectionKey.prepareRefresh();
			if (connectionKey.getToRemove().size() > 0) {
			}			
			connectionKey.executeRefresh();
		}
		
		return true;
	}
	

	public void setActivePart(IWorkbenchPart targetPart) {
		part = targetPart;
	}
}
