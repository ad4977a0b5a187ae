/*
 * Disconnects a message server and reports it on the console. The selection may be the server
 * itself or a synchronization that owns one.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.ISynchronization;
import com.sap.sdb.tools.ui.syncman.PluginResources;

public class MsgServerDisconnect extends BaseResourceAction
{
	public void run()
	{
		IResource res = getFirstSelectedResource();
		if (res instanceof IMsgServer) {
			IMsgServer msgServer = (IMsgServer)res;
			msgServer.disconnect();
			CorePlugin.logConsole(PluginResources.getString("MsgServerDisconnect.Disconnected_Message_Server"));
			// Only a selected server node is refreshed; for a synchronization the tree is not
			// refreshed here.
			msgServer.refresh();
		}
		else if (res instanceof ISynchronization) {
			ISynchronization sync = (ISynchronization)res;
			sync.getMsgServer().disconnect();
			CorePlugin.logConsole(PluginResources.getString("MsgServerDisconnect.Disconnected_Message_Server"));
		}
	}
}
