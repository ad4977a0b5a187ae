/*
 * Sends content to the client for the first selected unit through SyncManUIPlugin; units whose
 * data is marked master are skipped.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class SendContentToClientAction extends BaseResourceAction
{
	/**
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run() run()
	 */
	public void run()
	{
		IResource res = getFirstSelectedResource();
		if (res instanceof IUnit)
		{
			IUnit unit = (IUnit) res;
			if (unit.getData().isMaster()) return;
			SyncManUIPlugin.sendContentToClient(unit);
		}
	}
}
