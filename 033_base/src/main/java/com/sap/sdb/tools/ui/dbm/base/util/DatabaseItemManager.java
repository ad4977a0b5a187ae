/*
 * Keeps one DatabaseItem per database full name in a Hashtable and keeps that table in step with
 * three event sources registered in the constructor: workspace resource events, logout events, and
 * database-management create and drop actions. Resource events for MaxDB databases add or remove
 * table entries, while databases-management resources and new connection keys update or reconnect
 * items. Connects, disconnects and resource changes on existing items are announced to registered
 * IDatabaseItemChangedListener objects through fireDatabaseItemChanged. dispose unregisters the
 * three sources and drops the item listeners, but leaves the table as it is.
 */
package com.sap.sdb.tools.ui.dbm.base.util;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_EventListener;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.IResourceEvent;
import com.sap.sdb.tools.resources.base.IResourceEventListener;
import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.UM_ResourcesPlugin;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.impl.DatabaseMaxDB;
import com.sap.sdb.tools.resources.usermanagement.impl.Landscape;
import com.sap.sdb.tools.resources.usermanagement.impl.Server;
import com.sap.sdb.tools.resources.usermanagement.impl.World;
import com.sap.sdb.tools.ui.dbm.base.Logger;
import com.sap.sdb.tools.ui.dbm.base.debug.Debug;
import com.sap.sdb.tools.ui.usermanagement.UM_UIPlugin;
import com.sap.sdb.tools.ui.usermanagement.logout.ILogoutListener;
import com.sap.sdb.tools.ui.usermanagement.logout.LogoutEvent;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Databases;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Landscape;
import com.sap.sdb.tools.usermanagement.UM_Landscapes;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Servers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.runtime.ListenerList;

//-----------------------------------------------------------------------------
public class DatabaseItemManager {

	/**
	 * Keyed by IDatabaseCommon.getFullName(); the IDM_Database overloads look up by getName(), so
	 * a DM database finds its item only when its name equals that full name.
	 */
	private Hashtable<String, DatabaseItem> databaseTable = new Hashtable<String, DatabaseItem>();
	/**
	 * Created by the first addListener call and set back to null by dispose; null means no item
	 * listeners.
	 */
	private ListenerList listenerList;

	/**
	 * Each source listener is kept in a field so dispose can unregister exactly the instance that
	 * was registered.
	 */
	private IResourceEventListener resourceEventListener = null;
	private ILogoutListener logoutListener = null;
	private IDM_EventListener dmEventListener = null;
	
	//-------------------------------------------------------------------------
	public DatabaseItemManager() {

		resourceEventListener = new IResourceEventListener() {
			public void resourceEvent(IResourceEvent event) {
					handleResourceEvent(event);
			}
		};
		// The mask covers the three event types that handleResourceEvent switches on.
		BaseResourcesPlugin.getWorkspace().addResourceEventListener(resourceEventListener, IResourceEvent.RESOURCE_EVENT_ADD | IResourceEvent.RESOURCE_EVENT_CHANGE | IResourceEvent.RESOURCE_EVENT_REMOVE);

		logoutListener = new ILogoutListener() {
			public void handleLogout(LogoutEvent event) {
				handleLogoutEvent(event);
			}
		};
		UM_UIPlugin.getLogoutManager().addLogoutListener(logoutListener);

		dmEventListener = new IDM_EventListener() {
			public void handleDMEvent(IDM_Event event) {
				// The source is cast to the action type matching the event type, so it must be
				// that action; the registration below subscribes to just these two types.
				switch (event.getType()) {
				case IDM_Event.DM_EVENT_ACTION_DATABASE_CREATED:
					handleActionCreateDatabase((IDM_CreateDatabaseAction)event.getSource());
					break;
				case IDM_Event.DM_EVENT_ACTION_DATABASE_DROPPED:
					handleActionDropDatabase((IDM_DropDatabaseAction)event.getSource());
					break;
				}
			}
		};
		DBMPlugin.getDMManagement().getEventManager().addListener(dmEventListener,
																  new int[] {IDM_Event.DM_EVENT_ACTION_DATABASE_CREATED, IDM_Event.DM_EVENT_ACTION_DATABASE_DROPPED});
	}
	
	//-------------------------------------------------------------------------
	public void addListener(IDatabaseItemChangedListener listener) {

		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.addListener()");
		// Lazy creation lets addListener work again after dispose has set the list to null.
		if (listenerList == null)
		{
			listenerList = new ListenerList();
		}
		listenerList.add(listener);
	}
	
	//-------------------------------------------------------------------------
	public void removeListener(IDatabaseItemChangedListener listener) {

		if (listenerList != null)
		{
			listenerList.remove(listener);
		}
	}

	//-------------------------------------------------------------------------
	public void fireDatabaseItemChanged(DatabaseItem databaseItem) {
		
		// No event object is built when nobody listens; when listeners exist, all of them receive
		// the same event instance.
		if (listenerList != null && !listenerList.isEmpty())
		{
			Object[] listeners = listenerList.getListeners();
			DatabaseItemChangedEvent databaseItemChangedEvent = new DatabaseItemChangedEvent(databaseItem);
			for (int i = 0; i < listeners.length; i++) {
				((IDatabaseItemChangedListener)listeners[i]).databaseItemChanged(databaseItemChangedEvent);
			}
		}
	}
	
	//-------------------------------------------------------------------------
	public void dispose() {

		// Unregisters in reverse order of registration; nulling each field makes a second dispose
		// call do nothing.
		if (dmEventListener != null) {
			DBMPlugin.getDMManagement().getEventManager().removeListener(dmEventListener);
			dmEventListener = null;
		}

		if (logoutListener != null) {
			UM_UIPlugin.getLogoutManager().removeLogoutListener(logoutListener);		
			logoutListener = null;
		}

		if (resourceEventListener != null) {
			BaseResourcesPlugin.getWorkspace().removeResourceEventListener(resourceEventListener);
			resourceEventListener = null;
		}
		
		// After this, fireDatabaseItemChanged does nothing until addListener is called again.
		listenerList = null;
	}

	//-------------------------------------------------------------------------
	public DatabaseItem getDatabaseItem(IDatabaseCommon database) {
		
		// Unlike the IDM_Database overload, a null database is not checked here.
		return getDatabaseItem(database.getFullName());
	}

	//-------------------------------------------------------------------------
	public DatabaseItem getDatabaseItem(IDM_Database dmDatabase) {
		
		if (dmDatabase != null) {
			return getDatabaseItem(dmDatabase.getName());
		}
		return null;
	}

	//-------------------------------------------------------------------------
	public DatabaseItem getDatabaseItem(String name) {
		
		return databaseTable.get(name);
	}

	//-------------------------------------------------------------------------
	public boolean existsDatabaseItem(IDatabaseCommon database) {
		
		return existsDatabaseItem(database.getFullName());
	}

	//-------------------------------------------------------------------------
	public boolean existsDatabaseItem(IDM_Database dmDatabase) {
		
		// No null check, unlike getDatabaseItem(IDM_Database).
		return existsDatabaseItem(dmDatabase.getName());
	}

	//-------------------------------------------------------------------------
	public boolean existsDatabaseItem(String name) {
		
		DatabaseItem databaseItem = databaseTable.get(name);
		return databaseItem != null;
	}

	//-------------------------------------------------------------------------
	private DatabaseItem addDatabaseItem(IDatabaseCommon databaseCommon) {
		
		// Returns the existing item when the full name is already present, so repeated calls
		// create one item; no change event is fired in either case.
		DatabaseItem databaseItem = databaseTable.get(databaseCommon.getFullName());
		if (databaseItem == null)
		{
			if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.addDatabaseItem() "+databaseCommon.getFullName());
			databaseItem = new DatabaseItem(databaseCommon);
			databaseTable.put(databaseCommon.getFullName(), databaseItem);
		}
		return databaseItem;
	}

	//-------------------------------------------------------------------------
	private DatabaseItem removeDatabaseItem(IDatabaseCommon databaseCommon) {
		
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.removeDatabaseItem() "+databaseCommon.getFullName());
		// Returns the removed item, or null if none; the item is neither disconnected nor
		// announced here.
		DatabaseItem databaseItem = databaseTable.remove(databaseCommon.getFullName());
		return databaseItem;
	}

	//-------------------------------------------------------------------------
	public void handleResourceEvent(IResourceEvent event) {

		// Each resource is handled by its runtime type; resources of other types are ignored.
		Collection resources = event.getResources();

		for (Iterator i = resources.iterator(); i.hasNext(); ) {
			IResource resource = (IResource)i.next();

			if (resource instanceof IDatabaseMaxDB) {
				if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.handleResourceEvent() for "+resource.getName());
				IDatabaseMaxDB database = (IDatabaseMaxDB)resource;
				DatabaseItem databaseItem = getDatabaseItem(database); 
				switch (event.getType()) {
				case IResourceEvent.RESOURCE_EVENT_ADD:
					// The first ADD for a full name creates the item silently; a later ADD with
					// the same full name attaches the resource to the existing item and fires a
					// change.
					if (databaseItem == null) {
						addDatabaseItem(database);
					} else {
						databaseItem.addResource(database);
						fireDatabaseItemChanged(databaseItem);
					}
					break;
				case IResourceEvent.RESOURCE_EVENT_CHANGE:
					// CHANGE only notifies listeners; databases without an item are ignored.
					if (databaseItem != null) {
						fireDatabaseItemChanged(databaseItem);
					}
					break;
				case IResourceEvent.RESOURCE_EVENT_REMOVE:
					if (databaseItem != null) {
						// REMOVE drops the whole item from the table without disconnecting it or
						// firing an event.
						removeDatabaseItem(database);
					}
					break;
				}
				
			} else if (resource instanceof IDatabasesDatabase) {
				IDatabasesDatabase database = (IDatabasesDatabase)resource;
				DatabaseItem databaseItem = getDatabaseItem(database); 
				switch (event.getType()) {
				// ADD and CHANGE both attach the resource, and only when an item for its full name
				// already exists, so these resources never create an item.
				case IResourceEvent.RESOURCE_EVENT_ADD:
				case IResourceEvent.RESOURCE_EVENT_CHANGE:
					if (databaseItem != null) {
						addResource(databaseItem, database);
						fireDatabaseItemChanged(databaseItem);
					}
					break;
				case IResourceEvent.RESOURCE_EVENT_REMOVE:
					if (databaseItem != null) {
						// The resource is detached without notifying listeners.
						removeResource(databaseItem, database);
					}
					break;
				}
				
			} else if (resource instanceof ConnectionKey) {
				if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.handleResourceEvent() for "+resource.getName());
				// The type test uses the concrete ConnectionKey class, while the cast is to the
				// interface.
				IConnectionKey connectionKey = (IConnectionKey)resource;
				IDatabaseCommon database = connectionKey.getDatabase(); 
				// Only keys of MaxDB databases trigger a reconnect.
				if (database instanceof IDatabaseMaxDB) {
					IDatabaseMaxDB databaseMaxDB = (IDatabaseMaxDB) database;
					DatabaseItem databaseItem = getDatabaseItem(databaseMaxDB); 

					switch (event.getType()) {
					case IResourceEvent.RESOURCE_EVENT_ADD:
						// A new key for an item connected over SQL first disconnects it without
						// releasing the DM database, then connects again; without an item,
						// connectDatabaseItem creates one, so a key ADD can create an item.
						if (databaseItem != null && databaseItem.isSQL())
						{
							disconnectDatabaseItem(databaseMaxDB, null, false);
						}
						connectDatabaseItem(databaseMaxDB, null);
						break;
					}
				}
			}
		}
	}	

	//-------------------------------------------------------------------------
	protected void handleLogoutEvent(LogoutEvent event) {
		
		// A logout on a database disconnects its item unconditionally and releases its DM
		// database; a logout on a connection key disconnects only when that key matches the item's
		// current key, releases the DM database for that key, then reconnects, passing the key to
		// doConnect.
		IResource resource = event.getResource();
		IDatabaseCommon databaseCommon = null;
		if (resource instanceof IDatabaseCommon) {				
			databaseCommon = (IDatabaseCommon)resource;
			if (databaseCommon != null) {
				disconnectDatabaseItem(databaseCommon, null, true);
			}
		} else if (resource instanceof ConnectionKey) {
			IConnectionKey connectionKey = (IConnectionKey)resource;
			databaseCommon = connectionKey.getDatabase();
			if (databaseCommon != null) {
				disconnectDatabaseItem(databaseCommon, connectionKey, true);
				connectDatabaseItem(databaseCommon, connectionKey);
			}
		}
	}
	
	//-------------------------------------------------------------------------
	protected void handleActionCreateDatabase(IDM_CreateDatabaseAction dmCreateDatabaseAction) {
		 
		// Mirrors a newly created database into the resource tree of the first connected user of
		// the first world, finding or creating landscape, server and database by case-insensitive
		// name. A node created here is built from the action's UM objects, and only a newly
		// created database node is connected; an existing database node is left as it is.
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.handleActionCreateDatabase() "+dmCreateDatabaseAction.getDatabase().getName());
		final World world = UM_ResourcesPlugin.getFirstWorld();
		ConnectedUser[] users = world.getConnectedUserResources();
		// With no connected user there is no tree to extend.
		if (users == null || users.length < 1) {
			return;
		}
		ConnectedUser user = users[0];

		Landscape landscape = null;
		Landscape[] landscapes = user.getLandscapeResources();
		for (int i=0; i<landscapes.length; i++) {
			if (landscapes[i].getName().equalsIgnoreCase(dmCreateDatabaseAction.getProperties().getLandscapeName())) {
				landscape = landscapes[i];
				break;
			}
		}
		if (landscape == null) {
			landscape = new Landscape(dmCreateDatabaseAction.getUMLandscape());
			user.addChild(landscape);
		}
		if (landscape == null) {
			return; 
		}

		Server server = null;
		Server[] servers = landscape.getServerResources();
		for (int i=0; i<servers.length; i++) {
			// The server name from the properties passes through CorePlugin.getHostName before the
			// case-insensitive comparison.
			if (servers[i].getName().equalsIgnoreCase(CorePlugin.getHostName(dmCreateDatabaseAction.getProperties().getServerName()))) {
				server = servers[i];
				break;
			}
		}
		if (server == null) {
			server = new Server(dmCreateDatabaseAction.getUMServer());
			landscape.addChild(server);
		}
		if (server == null) {
			return; 
		}
		
		IDatabaseCommon database = null;
		IDatabaseCommon[] databases = server.getDatabaseResources();
		for (int i=0; i<databases.length; i++) {
			if (databases[i].getName().equalsIgnoreCase(dmCreateDatabaseAction.getProperties().getDatabaseName())) {
				database = databases[i];
				break;
			}
		}
		if (database == null) {
			// The node is added under the server before connecting, so connectDatabaseItem creates
			// the item by its full name.
			database = new DatabaseMaxDB(dmCreateDatabaseAction.getDatabase().getSession().getUMDatabase());
			server.addChild((IResource)database);
			connectDatabaseItem(database, null);
		}
	}
	
	//-------------------------------------------------------------------------
	protected void handleActionDropDatabase(IDM_DropDatabaseAction dmDropDatabaseAction) {
		 
		// Gathers matching MaxDB databases from both the resource tree and the user-management
		// model, comparing server and database names exactly, unlike the case-insensitive match on
		// create; it then disconnects or releases and deletes every match in both.
		String serverName = dmDropDatabaseAction.getServerName();
		String databaseName = dmDropDatabaseAction.getDatabaseName();

		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.handleActionDropDatabase() "+serverName+":"+databaseName);
		final World world = UM_ResourcesPlugin.getFirstWorld();
		ConnectedUser[] users = world.getConnectedUserResources();
		if (users == null || users.length < 1) {
			return;
		}
		ConnectedUser user = users[0];
		
		// search database in the tree
		ArrayList<IDatabaseMaxDB> listDatabasesMaxDB = new ArrayList<IDatabaseMaxDB>();
		Landscape[] landscapes = user.getLandscapeResources();
		for (int i=0; i<landscapes.length; i++) {
			Server[] servers = landscapes[i].getServerResources();
			for (int j=0; j<servers.length; j++) {
				if (servers[j].getName().equals(serverName)) {
					IDatabaseCommon[] databases = servers[j].getDatabaseResources();
					for (int k=0; k<databases.length; k++) {
						// Only DatabaseMaxDB instances count; one database name under several
						// landscapes yields several matches.
						if (databases[k] instanceof DatabaseMaxDB
						 && databases[k].getName().equals(databaseName)) {
							listDatabasesMaxDB.add((IDatabaseMaxDB)databases[k]);
						}
					}
				}
			}
		}
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.handleActionDropDatabase() databases in tree: "+Integer.toString(listDatabasesMaxDB.size()));

		// search database in um
		ArrayList<UM_DatabaseMaxDB> listUMDatabasesMaxDB = new ArrayList<UM_DatabaseMaxDB>();

		try {
			// Without a connected user the model search is skipped; a UM_Exception is logged and
			// the steps below use the matches gathered before it.
			if (user.getConnectedUser() != null)
			{
				UM_Landscapes umLandscapes = user.getConnectedUser().getLandscapes();
				for (int i=0; i<umLandscapes.getSize(); i++) {
					UM_Landscape umLandscape = umLandscapes.getLandscape(i);
					UM_Servers umServers = umLandscape.getServers();
					for (int j=0; j<umServers.getSize(); j++) {
						UM_Server umServer = umServers.getServer(j);
						if (umServer.getName().equals(serverName)) {
							UM_Databases umDatabases = umServer.getDatabases();
							for (int k=0; k<umDatabases.getSize(); k++) {
								UM_DatabaseCommon umDatabaseCommon = umDatabases.getDatabase(k); 
								if (umDatabaseCommon instanceof UM_DatabaseMaxDB
								 && umDatabaseCommon.getName().equals(databaseName)) {
									listUMDatabasesMaxDB.add((UM_DatabaseMaxDB)umDatabaseCommon);
								}
							}
						}
					}
				}
			}
		} catch (UM_Exception e) {
			Logger.log(e);
		}
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.handleActionDropDatabase() databases in um: "+Integer.toString(listUMDatabasesMaxDB.size()));

		// Only the first match is checked. A connected item is disconnected and the DM databases
		// of the dropped database are released; otherwise the action's DM database is released
		// directly.
		if (listDatabasesMaxDB.size() > 0) {
			IDatabaseMaxDB databaseMaxDB = listDatabasesMaxDB.get(0);
			DatabaseItem databaseItem = getDatabaseItem(databaseMaxDB);
			if(databaseItem != null && databaseItem.isConnected()) {
				// A null key disconnects unconditionally and releases the DM database looked up
				// with a null connection key.
				disconnectDatabaseItem(databaseMaxDB, null, true);
			} else {
				IDM_Database dmDatabase = dmDropDatabaseAction.getDatabase(); 
				if (dmDatabase != null) {
					DBMPlugin.releaseDMDatabase(dmDatabase);
				}
			}
		}
		
		// delete database in the tree
		for (Iterator<IDatabaseMaxDB> i = listDatabasesMaxDB.iterator(); i.hasNext(); ) {
			// Tree nodes are deleted only after the disconnect or release above.
			IDatabaseMaxDB database = i.next();
			database.delete();
		}

		// delete database in um
		try {
			for (Iterator<UM_DatabaseMaxDB> i = listUMDatabasesMaxDB.iterator(); i.hasNext(); ) {
				UM_DatabaseMaxDB umDatabaseMaxDB = i.next();
				// A UM_Exception stops the remaining model deletions; it is logged.
				umDatabaseMaxDB.delete();
			}
		} catch (UM_Exception e) {
			Logger.log(e);
		}
	}

	//-------------------------------------------------------------------------
	private void connectDatabaseItem(IDatabaseCommon database, IConnectionKey doNotUseConnectionKey) {
		
		// Creates the item if missing, connects it and always fires a change, so listeners see
		// every connect.
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.connectDatabaseItem() "+database.getFullName());
		if (!existsDatabaseItem(database))
		{
			addDatabaseItem(database);
		}
		DatabaseItem databaseItem = getDatabaseItem(database);
		databaseItem.doConnect(doNotUseConnectionKey);
		fireDatabaseItemChanged(databaseItem);
	}
	
	//-------------------------------------------------------------------------
	private void disconnectDatabaseItem(IDatabaseCommon databaseCommon, IConnectionKey connectionKey, boolean releaseDMDatabase) {
				
		// With a key, the item is disconnected only when the key's UM connection key equals the
		// item's; for example, a logout of key A while the item uses key B leaves it connected. A
		// null key always disconnects.
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.disconnectDatabaseItem() "+databaseCommon.getFullName());
		DatabaseItem databaseItem = getDatabaseItem(databaseCommon);
		
		if (databaseItem != null)
		{
			boolean disconnect = false;
			if (connectionKey != null) {
				if (connectionKey.getConnectionKey().equals(databaseItem.getUMConnectionKey())) {
					disconnect = true;
				}
			} else {
				disconnect = true;
			}

			if(disconnect) {
				databaseItem.doDisconnect();
				fireDatabaseItemChanged(databaseItem);
			}
		}
		
		// Release runs whether or not an item existed or was disconnected, only for MaxDB
		// databases and only if a DM database exists for that database and key pair.
		if (releaseDMDatabase && databaseCommon instanceof IDatabaseMaxDB) {
	    	UM_DatabaseMaxDB umDatabaseMaxDB = ((IDatabaseMaxDB)databaseCommon).getDatabaseMaxDB();
			UM_ConnectionKey umConnectionKey = null;
			if (connectionKey != null)
			{
				umConnectionKey = connectionKey.getConnectionKey();
			}
			if (DBMPlugin.existsDMDatabase(umDatabaseMaxDB, umConnectionKey)) {
				DBMPlugin.releaseDMDatabase(umDatabaseMaxDB, umConnectionKey);
			}
		}		
	}
	
	//-------------------------------------------------------------------------
	private void addResource(DatabaseItem databaseItem, IDatabaseCommon resource) {
		
		// Attaches the resource with a debug trace; the caller fires the change event.
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager.addResource() "+resource.getName()+" for "+databaseItem.getDatabase().getFullName());
		databaseItem.addResource(resource);
	}

	//-------------------------------------------------------------------------
	private void removeResource(DatabaseItem databaseItem, IDatabaseCommon resource) {

		// Detaches the resource with a debug trace; no event is fired.
		if(Debug.DEBUG_DATABASEITEMMANAGER) Debug.debug("DatabaseItemManager: removeResource() "+resource.getName()+" from "+databaseItem.getDatabase().getFullName());
		databaseItem.removeResource(resource);
	}
	
}
