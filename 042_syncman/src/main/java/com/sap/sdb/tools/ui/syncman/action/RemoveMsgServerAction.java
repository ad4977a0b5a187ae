/*
 * Offers two ways to remove a message server. The selection action deletes the server resource
 * itself, while the delegate form asks the parent server list to remove it.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.IMsgServers;

public class RemoveMsgServerAction extends BaseResourceAction implements IResourceActionDelegate
{
	/**
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	public void run()
	{
		IResource res = getFirstSelectedResource();
		if (res instanceof IMsgServer) {
			IMsgServer msgserver = (IMsgServer)res;
			msgserver.delete();
		}
	}

	/**
	 * @see com.sap.sdb.tools.ui.actions.IResourceActionDelegate#run(IResource)
	 */
	public boolean run(IResource resource)
	{
		if (resource instanceof IMsgServer) {
			IMsgServer msgserver = (IMsgServer)resource;
			// The parent of a server is cast to IMsgServers, so any other parent type ends in a
			// ClassCastException.
			IMsgServers msgservers =  (IMsgServers)msgserver.getParent();
			msgservers.removeMsgServer(msgserver);
		}
		// The result is false in every case, including after a removal.
		return false;
	}
}
