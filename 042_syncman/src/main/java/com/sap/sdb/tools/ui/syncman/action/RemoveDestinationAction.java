/*
 * Drops the selected queue or topic on its message server and then deletes the destination
 * resource. The kind is queue for names starting with SYNC_QUEUE_ and topic otherwise.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.IDestination;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.PluginResources;

public class RemoveDestinationAction implements IResourceActionDelegate
{
	/**
	 * Drops the destination on the message server and removes the resource.
	 * @see com.sap.sdb.tools.ui.actions.IResourceActionDelegate#run(IResource)
	 */
	public boolean run(IResource resource)
	{
		if (resource instanceof IDestination) {
			IMsgServer msgserver = (IMsgServer) resource.getParent();
			String dest = "topic";
			if (resource.getName().startsWith("SYNC_QUEUE_")) dest = "queue";
			msgserver.send(PluginResources.getString("Message.Server.cmd_drop")+dest+" "+resource.getName(), true);

			resource.delete();
			return true;
		}
		// Resources that are not destinations are left untouched and yield false.
		return false;
	}
}
