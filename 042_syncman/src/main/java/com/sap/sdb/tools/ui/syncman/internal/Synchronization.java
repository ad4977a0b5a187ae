/*
 * Shows a replication folder node in the resource tree and gates its menu actions on the state of
 * a message server. validate decides whether the node belongs under a connection: the connected
 * user needs the first "Replication" permission, and the connection's database must be MaxDB with
 * a replication-type session. getMsgServer lazily builds the server from the node's database and
 * shares it through the SyncManUIPlugin registry, keyed by the server's toString. testAttribute
 * reads the connection state of that server.
 */
package com.sap.sdb.tools.ui.syncman.internal;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.ui.syncman.IMsgServer;
import com.sap.sdb.tools.ui.syncman.ISynchronization;
import com.sap.sdb.tools.ui.syncman.PluginResources;
import com.sap.sdb.tools.ui.syncman.SyncManLog;
import com.sap.sdb.tools.ui.syncman.SyncManUIPlugin;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Permission;
import com.sap.sdb.tools.usermanagement.UM_User;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

public class Synchronization extends SyncFolder implements
							ISynchronization,
							IResourceActionFilter
{
	private IMsgServer m_msgServer;
	
	public Synchronization() {
		super();
	}
	
	public void open() {
	}
	
	public void close() {
	}
	
	public boolean canRefresh() {
		return true;
	}
	
	public boolean canDelete() {
		return false;
	}			
	
	/**
	 * Children are refreshed before the folder's own refresh, so the folder refreshes over
	 * children that already hold fresh state.
	 */
	public void refresh() {
		IResource[] resources = getChildren();
		for(int i=0;i<resources.length;i++) {
			resources[i].refresh();
		}
		super.refresh();
	}
	
	/**
	 * Any failure, including a ClassCastException when parent is not a ConnectionKey, is logged
	 * and yields false, so the node is hidden rather than shown in a broken state.
	 */
	public boolean validate(IResource parent) {
		try {
			UM_Usermanagement um = CorePlugin.getCoreUser().getUserManagement();
			UM_Permission umPermission = um.getPermissions("Replication").getFirst();
			UM_User umUser = um.connectUser();
			if(!umUser.hasPermission(umPermission)) {
				return false;
			}			
			ConnectionKey resConKey = (ConnectionKey)parent;
			UM_DatabaseCommon umDB = resConKey.getDatabase().getDatabase();
			if(umDB == null) {
				return false;	
			}
			// only MaxDB databases (type 1) support replication sessions
			if(umDB.getType() != UM_DatabaseCommon.TYPE_MAXDB) {
				return false;
			}
			boolean retValue = false;
			// A failed session-type query is logged with the same message as the outer handler and
			// leaves the result at false.
			try {
				retValue = ((UM_DatabaseMaxDB)umDB).isSessionTypeReplication(resConKey.getConnectionKey());
			}
			catch(UM_Exception ex) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_12"));
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_12"),ex);				
			}
			return retValue;
		}
		catch(Exception ex) {
			CorePlugin.logConsoleError(PluginResources.getString("ErrorText_12"));
			SyncManLog.getLogger().error(PluginResources.getString("ErrorText_12"),ex);
			return false;	
		}
		
	}	

	/**
	 * A null server, from a failed construction, disables connect, disconnect and updatemsgserver
	 * alike; any other attribute name is enabled.
	 */
	public boolean testAttribute(String name, String value) {
		if(name.equalsIgnoreCase("connect")) {
			IMsgServer msgServer = getMsgServer();
			return msgServer != null && !msgServer.isConnected();
		}
		if(name.equalsIgnoreCase("disconnect") || name.equalsIgnoreCase("updatemsgserver")) {
			IMsgServer msgServer = getMsgServer();
			return msgServer != null && msgServer.isConnected();
		}		
		return true;
	}
	
	/**
	 * If construction fails, m_msgServer stays null, so the next call tries again. When two nodes
	 * build servers with equal toString keys, the second adopts the first one's registered
	 * instance, so both see one connection state.
	 */
	public IMsgServer getMsgServer() {
		if(m_msgServer == null) {
			IMsgServer tmpMsgServer = null;
			try {
				tmpMsgServer = new MsgServer(getDatabase().getDatabase());	
			} catch (Exception ex) {
				CorePlugin.logConsoleError(PluginResources.getString("ErrorText_17"));
				SyncManLog.getLogger().error(PluginResources.getString("ErrorText_17"),ex);	
				return null;			
			}			
			IMsgServer cachedMsgServer = SyncManUIPlugin.getMsgServer(tmpMsgServer.toString());
			if(cachedMsgServer != null) 
			{
				m_msgServer = cachedMsgServer;
			}
			else {
				m_msgServer = tmpMsgServer;
				SyncManUIPlugin.addMsgServer(m_msgServer);
			}			
		}
		// the properties page changes the settings after the first call: the server registered under the new ones is shared
		else if (SyncManUIPlugin.getMsgServer(m_msgServer.toString()) != null)
			m_msgServer = SyncManUIPlugin.getMsgServer(m_msgServer.toString());
		return m_msgServer;
	}		
}
