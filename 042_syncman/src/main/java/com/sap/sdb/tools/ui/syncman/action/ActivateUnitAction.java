/*
 * Menu action that passes the first selected resource to SyncManUIPlugin.activateUnitAction when
 * it is a unit; any other selection does nothing.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class ActivateUnitAction extends BaseResourceAction 
{

	public ActivateUnitAction() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        
        if ( res instanceof IUnit )
        {
        	IUnit unit = (IUnit)res;
            SyncManUIPlugin.activateUnitAction(unit);
        }
	}
}
