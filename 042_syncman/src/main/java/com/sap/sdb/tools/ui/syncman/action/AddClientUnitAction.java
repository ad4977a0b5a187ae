/*
 * Opens the add-client-unit dialog for a master unit. The unit is either the selected unit itself
 * or the parent of a selected client-units folder.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IUnit;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.ui.syncman.internal.ClientUnits;

public class AddClientUnitAction extends BaseResourceAction 
{

	public AddClientUnitAction() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        IUnit masterUnit = null;
        
        if ( res instanceof IUnit )
        {
        	masterUnit = (IUnit) res;
        }
        // The folder's parent is cast to IUnit, so this branch relies on a client-units folder
        // always sitting under a unit.
        if ( res instanceof ClientUnits )
        {
        	masterUnit = (IUnit) res.getParent();
        }
        
        if ( masterUnit != null )
        {
            // A non-master unit gets no dialog, so client units can only be added beneath a master
            // unit.
            if ( masterUnit.getData().isMaster() == false ) 
            	return;
            SyncManUIPlugin.displayAddClientUnitDialog( masterUnit );
        }
	}
}
