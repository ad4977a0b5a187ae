/*
 * Applies the inherited two-step refresh to a server resource: prepareRefresh walks the tree below
 * it and records the changes, and executeRefresh applies them. Other resources are ignored, a
 * UM_Exception is logged, and run always returns false.
 */
package com.sap.sdb.tools.ui.usermanagement.actions;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.ui.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;

/**
 * Refreshes the user management objects below a server.
 */
public class RefreshServerAction extends RefreshUserManagementObjectAction {
	public boolean run(IResource resource) {
		if (resource instanceof IServer) {
			IServer server = (IServer)resource;
			try {
				prepareRefresh(server);
				executeRefresh();
			} 
			catch (UM_Exception e) {
				Log.getLogger().error("error on refresh", e);
			}
		}  
		
		return false;
	}
}
