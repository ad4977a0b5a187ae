/*
 * Unregisters each selected consumer that sits under a SYNC_TOPIC_ destination from its message
 * server, then marks it inactive in the tree. The consumer id is cut out of the resource's display
 * name and sent in an unregister command, and the name is rewritten from the active to the
 * inactive label.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.Resource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IMessageConsumer;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.PluginResources;

import java.util.List;

public class MsgServerDeactivateConsumerAction extends BaseResourceAction
{
	public void run()
	{
		List resources = getSelectedResources();

		String consumerid = null;
		String item = null;
		int begin = 0;
		int end = 0;

		for (int i=0; i<resources.size(); i++)
		{
			Resource resource = (Resource) resources.get(i);

			if ((resource instanceof IMessageConsumer)
					&& resource.getParent().getName().startsWith("SYNC_TOPIC_"))
			{
				// Consumers hang two levels below the server (consumer, topic, server), so the
				// grandparent is the server.
				IMsgServer msgserver = (IMsgServer) resource.getParent().getParent();
				item = resource.getName();
				begin = item.indexOf(PluginResources.getString("Message.Server.consumer_tag"));
				end = item.indexOf(",", begin);
				// The id runs from just after the consumer tag to the next comma. Example: if the
				// tag text were "id=" and the name "c id=17,x", the result would be "17".
				consumerid = item.substring(begin+PluginResources.getString("Message.Server.consumer_tag").length(), end);

				msgserver.send(PluginResources.getString("Message.Server.cmd_unregister_consumer")+consumerid+PluginResources.getString("Message.Server.cmd_durable"), true);
				// replaceAll reads its first argument as a regular expression, so the ":"+active
				// label text is matched as a pattern.
				resource.setName(
				item.replaceAll(":"+PluginResources.getString("ConsumerEntity.active"),":"+PluginResources.getString("ConsumerEntity.inactive")));
				resource.refresh();
			}
		}
	}
}
