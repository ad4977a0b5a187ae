/*
 * Shows the status of the first selected server. It is checked against the concrete MsgServer
 * class, so other IMsgServer implementations are ignored.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.internal.MsgServer;

public class MsgServerStatusAction extends BaseResourceAction
{
	public void run()
	{
		IResource res = getFirstSelectedResource();
		if (res instanceof MsgServer) {
			((IMsgServer)res).msgServerStatus();
		}
	}
}
