/*
 * Asks the first selected resource to show its debug options when it is a message server, and
 * ignores any other selection.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IMsgServer;

public class MsgServerDebugOptionsAction extends BaseResourceAction
{
	public void run()
	{
		IResource res = getFirstSelectedResource();
		if (res instanceof IMsgServer) {
			((IMsgServer)res).msgServerDebugOptions();
		}
	}
}
