/*
 * Drops all children of the selected permissions resource before calling refresh on it. run
 * returns true in every case.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.usermanagement.Log;

public class RefreshPermissionsAction implements IResourceActionDelegate {
	public boolean run(IResource resource) {
		Log.getLogger().trace("");
		
		resource.removeAllChildren();
		resource.refresh();
				
		return true;
	}
}
