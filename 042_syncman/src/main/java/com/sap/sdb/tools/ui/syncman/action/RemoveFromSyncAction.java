/*
 * Takes a replicated table out of synchronization through SyncManUIPlugin. The table is either the
 * first selected resource, via run(), or the one handed to the delegate form. The result is true
 * only when the resource was an IRepTable.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class RemoveFromSyncAction extends BaseResourceAction implements IResourceActionDelegate
{
	/**
	 * @see com.sap.sdb.tools.ui.actions.BaseResourceAction#run()
	 */
	public void run()
	{
		run (getFirstSelectedResource());
	}

	/**
	 * @see com.sap.sdb.tools.ui.actions.IResourceActionDelegate#run(IResource)
	 */
	public boolean run(IResource test)
	{
		if (test instanceof IRepTable)
		{
			SyncManUIPlugin.removeTableFromSync((IRepTable)test);
			return true;
		}
		return false;
	}
}
