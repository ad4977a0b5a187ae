/*
 * Menu action that passes the first selected resource to SyncManUIPlugin.activateAllUnitsAction
 * when it is a units folder; any other selection does nothing.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IRepUnits;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class ActivateAllUnitsAction extends BaseResourceAction 
{

	public ActivateAllUnitsAction() 
	{
		super();
	}

	public void run() 
	{
        // Only the first selected resource is looked at; further selections are ignored.
        IResource res = getFirstSelectedResource();
        
        if ( res instanceof IRepUnits )
        {
        	IRepUnits repUnits = (IRepUnits)res;
            SyncManUIPlugin.activateAllUnitsAction( repUnits );
        }
	}
}
