/*
 * When the first selected resource is a synchronization, asks its message server to update its
 * destinations, passing the synchronization itself into that call.
 */
package com.sap.sdb.tools.ui.syncman.action;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.ui.actions.BaseResourceAction;
import com.sap.sdb.tools.ui.syncman.ISynchronization;

public class UpdateMessageServerAction extends BaseResourceAction
{
	public void run()
	{
		IResource res = getFirstSelectedResource();
		
		if(res instanceof ISynchronization){	
			((ISynchronization)res).getMsgServer().updateMsgServerDestinations(((ISynchronization)res));
		}
	}
}
