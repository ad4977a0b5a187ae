/*
 * Menu action that calls SyncManUIPlugin.initMasterVersion for a selected master unit.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

public class InitMasterVersionsAction extends BaseResourceAction 
{

	public InitMasterVersionsAction() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        
        if ( res instanceof IUnit )
        {
        	IUnit unit = (IUnit)res;
            // Client units return here without any call, just like selections that are not units.
            if ( unit.getData().isMaster() == false ) 
            	return;
            SyncManUIPlugin.initMasterVersion(unit);
        }
	}
}
