/*
 * Asks the parent message server of the selected destination for its send-order count and prints
 * the reply to the console. The command is a resource text followed by the kind and the name,
 * separated by spaces. The kind is queue for names starting with SYNC_QUEUE_ and topic otherwise.
 * Failures go to the console and to the SyncMan log.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IDestination;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;

public class MsgServerDeliveryStatusAction extends BaseResourceAction {
	public void run() {
		IResource resource = getFirstSelectedResource();

		if (resource instanceof IDestination) {
			IMsgServer msgserver = (IMsgServer) resource.getParent();

			try {
				String dest = "topic";
				if (resource.getName().startsWith("SYNC_QUEUE_")) dest = "queue";

				String ret = msgserver.send(
					PluginResources.getString("Message.Server.cmd_sendordercount")
					+" "+dest+" "+resource.getName(), false);
				// Only a reply with the "Vector:" prefix is printed, with the prefix stripped;
				// other replies are dropped.
				if (ret.startsWith("Vector:"))
				{
					ret = ret.substring("Vector:".length(), ret.length());
					CorePlugin.logConsole(ret);
				}
			}
			catch (Exception ex) {
				CorePlugin.logConsoleError(
					PluginResources.getString("ErrorText_MessageHub_Operation"));
				SyncManLog.getLogger().error(
					PluginResources.getString("ErrorText_MessageHub_Operation"), ex);
			}
		}
	}

}
