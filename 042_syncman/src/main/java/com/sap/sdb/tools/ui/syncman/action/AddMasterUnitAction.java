/*
 * Menu action that opens the new-master-unit dialog for a selected units folder; any other
 * selection is ignored.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IRepUnits;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class AddMasterUnitAction extends BaseResourceAction 
{

	public AddMasterUnitAction() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        // get IRepUnits
        if ( res instanceof IRepUnits )
        {
        	IRepUnits repUnit = (IRepUnits) res;
        	//open dialog for add new master unit 
            SyncManUIPlugin.displayNewMasterUnitDialog(repUnit);
        } 
	}

}
