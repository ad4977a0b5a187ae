/*
 * Synchronization folder that can be refreshed or closed and gives access to its message server.
 */
package com.sap.sdb.tools.ui.syncman;

public interface ISynchronization extends ISyncFolder
{
	public boolean canRefresh();
	public void close();
	public IMsgServer getMsgServer();
}
