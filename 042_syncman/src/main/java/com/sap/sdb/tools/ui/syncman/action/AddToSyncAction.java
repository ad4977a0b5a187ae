package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.catalog.ITableMaxDB;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;

/**
 * AddToSyncAction is an action which will be executed, if the 
 * add to SyncAction will be activated by user.
 * It implements the action for add table to synchronization.
 */
public class AddToSyncAction extends BaseResourceAction 
{
	/**
	 * Constructor of the AddToSyncAction class
	 */
	public AddToSyncAction() 
	{
		super();
	}

	/**
	 * run the add to synchronization wizard
	 */
	public void run() 
	{
		IResource res = getFirstSelectedResource();	            
		if ( res instanceof ITableMaxDB )
		{
	        ITableMaxDB table = (ITableMaxDB) res;	    	
	        SyncManUIPlugin.syncWizard(table);
		}
	}
}
