/*
 * Menu action that passes the first selected resource to SyncManUIPlugin.deactivateAllUnitsAction
 * when it is a units folder; any other selection does nothing.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IRepUnits;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class DeactivateAllUnitsAction extends BaseResourceAction 
{

	public DeactivateAllUnitsAction() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        
        if ( res instanceof IRepUnits )
        {
        	IRepUnits repUnits = (IRepUnits)res;
            SyncManUIPlugin.deactivateAllUnitsAction( repUnits );
        }
	}
}
