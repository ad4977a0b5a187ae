/*
 * Connects a message server that is either selected directly or reached through a selected
 * synchronization. The boolean that connect returns is not examined in either case.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.ISynchronization;

public class MsgServerConnect extends BaseResourceAction 
{

	public MsgServerConnect() 
	{
		super();
	}

	public void run() 
	{
        IResource res = getFirstSelectedResource();
        
        if ( res instanceof IMsgServer )
        {
        	IMsgServer msgServer = (IMsgServer)res;
        	msgServer.connect();
        	// Only the directly selected server is refreshed, and the refresh runs whether or not
        	// connect succeeded.
        	msgServer.refresh();
        } 
        else if (res instanceof ISynchronization)
        {
        	ISynchronization sync = (ISynchronization)res;
        	sync.getMsgServer().connect();
        }
	}
}
