/*
 * Delegate that refreshes whatever resource it is given and always returns true.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;

/**
 * Refresh the selected resource.
 */

public class RefreshAction implements IResourceActionDelegate {
	/**
	 * @see com.sap.sdb.tools.ui.actions.IResourceActionDelegate#run(IResource)
	 */
	public boolean run(IResource resource) {
		// just refresh
		resource.refresh();
		return true;
	}
}
