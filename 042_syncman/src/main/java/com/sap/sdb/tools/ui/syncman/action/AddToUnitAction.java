/*
 * Adds replication tables to units from three kinds of selection. A selected master unit, or a
 * unit-tables folder under a master unit, gets tables through addRepTableToUnit. A selected
 * replication table is offered to the master units. Non-master units are skipped.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IRepTable;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.internal.UnitTables;

public class AddToUnitAction extends BaseResourceAction 
{

	public AddToUnitAction() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        
        if ( res instanceof IUnit )
        {
        	IUnit unit = (IUnit)res;
            if ( unit.getData().isMaster() == false ) 
            	return;
            SyncManUIPlugin.addRepTableToUnit(unit);
        }
        // The folder's parent takes the place of the selected unit, so the same master check
        // applies as in the branch above.
        if ( res instanceof UnitTables )
        {
            IUnit unit = (IUnit) res.getParent();
            if ( unit.getData().isMaster() == false ) 
            	return;
            SyncManUIPlugin.addRepTableToUnit(unit);
        }
        // Tested separately from the earlier branches; a replication table goes to
        // addRepTableToMasterUnits without any master check here.
        if ( res instanceof IRepTable )
        {
        	IRepTable repTable = (IRepTable) res;
        	SyncManUIPlugin.addRepTableToMasterUnits(repTable);
        }
	}	
}
