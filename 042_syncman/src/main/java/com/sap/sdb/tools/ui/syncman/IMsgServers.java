/*
 * Resource extension that adds a message server from host, port, instance number, name, maximum
 * message size and protocol, optionally connecting it, and removes one.
 */
package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.tools.resources.base.IResourceExtension;

public interface IMsgServers extends IResourceExtension
{
	public void addMsgServer( String host, int port, int instanceNum, String name, int maxMsgSize, String proto, boolean connect );
	public void removeMsgServer( IMsgServer msgServer);
}
