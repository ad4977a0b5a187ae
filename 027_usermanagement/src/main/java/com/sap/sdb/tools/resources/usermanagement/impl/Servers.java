/*
 * The top-level category that lists the servers of a landscape. validate binds it to the
 * UM_Landscape of a Landscape parent, and fetchDeferredChildren and addServer both need that
 * landscape. A deferred fetch creates one Server per landscape server. addServer makes sure a
 * server exists both in the model and as a child. Child lookup by name ignores case.
 */
package com.sap.sdb.tools.resources.usermanagement.impl;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceActionFilter;
import com.sap.sdb.tools.resources.base.IResourceCategory;
import com.sap.sdb.tools.resources.base.ResourceExtension;
import com.sap.sdb.tools.resources.usermanagement.IServer;
import com.sap.sdb.tools.resources.usermanagement.Log;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Iterator;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;
import com.sap.sdb.tools.usermanagement.UM_Session;
import com.sap.sdb.tools.usermanagement.UM_ValueFilter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class Servers extends ResourceExtension implements IResourceCategory, IResourceActionFilter
{
	UM_Landscape m_Landscape = null;

	/**
	 * Create servers
	 */
	public Servers(){
		Log.getLogger().trace();
		super.setDeferredChildren(true);
	}

	public boolean testAttribute(String name, String value) {
		Log.getLogger().trace();
		
		if(name.equals("serversMinDB")) {
				try {
					// The "serversMinDB" attribute needs the "MinDB" permission, and a failed
					// check counts as false; any other attribute is true.
					if(!CorePlugin.getCoreUser().getUser().hasPermission("MinDB")) {
						return false;
					}
				}
				catch(UM_Exception e) {
					return false;
				}
			
		}
		return true;
	}
	
	public boolean canRestoreState(){
		return true;	
	}		
	
	public boolean canRefresh() {
		Log.getLogger().trace();
		return true;
	}
	
	@Override
	public void refresh() {
		Log.getLogger().trace();
		removeMyChildren();
		super.refresh();
	}
	
	/**
	 * Called when the extension is opened
	 */
	public void open() {
		Log.getLogger().trace();
	}
	
	/**
	 * Called when the extension is closed
	 */
	public void close(){
		
	}
	
	public int getCategory() {
		Log.getLogger().trace();
		return 1100;
	}
	
	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		Log.getLogger().trace();
		getServers(collector, monitor);
		super.fetchDeferredChildren( collector, monitor);
	}
	
	public boolean validate(IResource parent) {
		Log.getLogger().trace();
		if (parent instanceof Landscape) {
			// The landscape is stored, and validation succeeds only if it is non-null.
			m_Landscape = ((Landscape) parent).getLandscape();
			if (m_Landscape != null) {
				return true;
			}
		}
		return false;
	}
	
	public Server getServer(String serverName) {
		
		IResource[] resources = getChildren(); 
		for(int i = 0; i < resources.length; i++) {
			// Returns the first IServer child whose name matches, ignoring case, or null.
			if ((resources[i] instanceof IServer) && (resources[i].getName().equalsIgnoreCase(serverName))) {
				return (Server) resources[i];
			}
		}
		return null;
	}
	
	public Server addServer(String serverName) {
		try {
			// "<Local>", in any case, is replaced by the local node name, which Server.getLabel
			// displays as "<Local>".
			if(serverName.equalsIgnoreCase("<Local>")) {
				serverName = UM_Session.getLocalNodeName();
			}
			Server resServer = null;
			UM_ValueFilter valueFilter = new UM_ValueFilter(serverName, false);
			// The model server is reused or created first, then the tree child is reused or
			// created. A UM_Exception gives null.
			UM_Server umServer = m_Landscape.getServers(valueFilter).getFirstServer();
			if (umServer == null) {
				umServer = m_Landscape.addServer(serverName);
			}
			resServer = getServer(serverName);
			if (resServer == null) {
				resServer = new Server(umServer);
				addChild(resServer);
			}
			return resServer;
		} catch (UM_Exception e) {
			Log.getLogger().error("Can not add server:" + serverName, e);
		}
		return null;
	}

	
	public Server getLocalServer() {
		// Looked up through getServer with the host name; null if no child matches.
		return getServer(CorePlugin.getHostName());
	}	
	
	private void getServers(IElementCollector collector, IProgressMonitor monitor) {
		try {
			UM_Servers servers = m_Landscape.getServers();
			UM_Iterator iterator = servers.iterator();
			UM_Server currentServer = null;
			while(iterator.hasNext())
			{
				currentServer = (UM_Server)iterator.next();
				Server resServer = new Server(currentServer);
				if (collector != null) {
					collector.add(resServer, monitor);						
				} else {
					addChild(resServer);
				}
			}
		} catch (UM_Exception e) {
			// An error ends the loop, and servers already handed over stay.
			Log.getLogger().error("Can not get servers", e);
		}
	}

	private void removeMyChildren() {
		Log.getLogger().trace();
		removeAllChildren(Server.class);
	}
 	
}
