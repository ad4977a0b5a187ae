/*
 * Removes a unit table from its unit through SyncManUIPlugin, either for the first selection or
 * for a resource passed to the delegate form.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.actions.IResourceActionDelegate;
import com.sap.sdb.tools.ui.syncman.IUnitTable;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class RemoveTableFromUnitAction extends BaseResourceAction implements IResourceActionDelegate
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
		if (test instanceof IUnitTable)
		{
			SyncManUIPlugin.removeTableFromUnit((IUnitTable)test);
		}
		// true is returned even when the resource was not an IUnitTable and nothing was removed.
		return true;
	}
}
