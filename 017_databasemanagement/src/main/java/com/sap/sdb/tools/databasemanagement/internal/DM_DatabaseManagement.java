/*
 * Keeps one registry of server and database handles and creates each handle on first request from
 * user-management descriptors. Handles are disposed on release or on close. Servers are keyed by
 * name. Databases are keyed by a "node:name:user" string from getKey, and lookups without a
 * connection key prefix-match, so they cover every user's handle for that database. Creating and
 * dropping databases is delegated to action objects, and the most recently constructed instance is
 * published through getInstance.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.core.logging.SdbLogging;
import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_ActionManager;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_CreateDatabaseProperties;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseManagement;
import com.sap.sdb.tools.databasemanagement.IDM_DropDatabaseAction;
import com.sap.sdb.tools.databasemanagement.IDM_EventManager;
import com.sap.sdb.tools.databasemanagement.IDM_Properties;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_ActionManager;
import com.sap.sdb.tools.databasemanagement.internal.action.DM_DropDatabaseAction;
import com.sap.sdb.tools.databasemanagement.internal.events.DM_EventManager;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;
import com.sap.sdb.tools.usermanagement.UM_Exception;
import com.sap.sdb.tools.usermanagement.UM_Server;
import com.sap.sdb.tools.usermanagement.UM_Usermanagement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class
	DM_DatabaseManagement
implements
	IDM_DatabaseManagement
{
	/**
	 * Set by each constructor, so getInstance returns the most recently constructed manager, or
	 * null before any exists.
	 */
	private static DM_DatabaseManagement instance;

	/**
	 * Stays null when the single-argument constructor is used.
	 */
	private SdbLogging			sdbLogging;
	private IDM_Properties			properties;
	private HashMap<String, IDM_Server>		serverTable;
	/**
	 * Handles keyed by getKey output, e.g. "host:DB1:DBADM"; handles of one database for several
	 * users can be held at once.
	 */
	private HashMap<String, IDM_Database>	databaseTable;
	private IDM_EventManager				eventManager;
	private IDM_ActionManager				actionManager;

	public
		DM_DatabaseManagement(
			UM_Usermanagement	umUserManagement)
	{
		instance = this;
		initialize();
	}

	public
		DM_DatabaseManagement(
			UM_Usermanagement	umUserManagement,
			SdbLogging			sdbLogging)
	{
		this.sdbLogging = sdbLogging;
		instance = this;
		initialize();
	}

	public static DM_DatabaseManagement
	getInstance()
	{
		return instance;
	}

	public SdbLogging
	getSdbLogging() {
		return sdbLogging;
	}

	public IDM_Properties
	getProperties()
	{
		return properties;
	}

	public boolean
	existsServer(
		UM_Server	umServer)
	{
		// Only the name is compared, so any UM_Server with the same name counts as existing.
		return serverTable.get(umServer.getName()) != null;
	}

	public boolean
	existsDatabase(
		UM_DatabaseMaxDB	umDatabase)
	{
		return existsDatabase(umDatabase, null);
	}

	public boolean
	existsDatabase(
		UM_DatabaseMaxDB	umDatabase,
		UM_ConnectionKey	umConnectionKey)
	{
		// With a null key the prefix "node:name:" matches a handle for any user, so this reports
		// whether any handle for that database is registered.
		return findDatabases(getKey(umDatabase, umConnectionKey)).length > 0;
	}

	public synchronized IDM_Server
	getServer(
		UM_Server	umServer)
	throws
		UM_Exception,
		DM_Exception
	{
		return getServer(umServer, null);
	}

	/**
	 * Returns the cached server for that name, or creates and caches one. installationPath is used
	 * only at that creation, so a later call with another path gets the existing handle unchanged.
	 */
	public synchronized IDM_Server
	getServer(
		UM_Server	umServer,
		String		installationPath)
	throws
		UM_Exception,
		DM_Exception
	{
		String name = umServer.getName();
		IDM_Server server = serverTable.get(name);
		if(server == null) {
			server = new DM_Server(new DM_Session(umServer, installationPath));
			serverTable.put(name, server);
		}
		return server;
	}

	/**
	 * Never creates a handle: it returns the first handle registered for this node and database
	 * under any user, or null. With several users registered, which one comes back depends on
	 * HashMap iteration order.
	 */
	public synchronized IDM_Database
	getDatabase(
		UM_DatabaseMaxDB	umDatabase)
	throws
		UM_Exception,
		DM_Exception
	{
		String name = getKey(umDatabase, null);
		DM_Logging.logDBM("DM_DatabaseManagement.getDatabase(): " + name);
		IDM_Database[] databases = findDatabases(name);
		if (databases.length > 0) {
			DM_Logging.logDBM("DM_DatabaseManagement.getDatabase(): db found");
			return databases[0];
		}
		DM_Logging.logDBM("DM_DatabaseManagement.getDatabase(): db not found");
		return null;
	}

	/**
	 * Unlike the one-argument form, this matches the exact user key, and when nothing is found it
	 * creates a new handle, registers it with its monitor and caches it.
	 */
	public synchronized IDM_Database
	getDatabase(
		UM_DatabaseMaxDB	umDatabase,
		UM_ConnectionKey	umConnectionKey)
	throws
		UM_Exception,
		DM_Exception
	{
		String name = getKey(umDatabase, umConnectionKey);
		DM_Logging.logDBM("DM_DatabaseManagement.getDatabase(): " + name);
		IDM_Database database = databaseTable.get(name);
		if(database == null) {
			DM_Logging.logDBM("DM_DatabaseManagement.getDatabase(): db not found, create new");
			database = new DM_Database(new DM_Session(umDatabase, umConnectionKey));
			// The state object registered here is unregistered in releaseDatabase, so the two
			// calls must stay paired.
			database.getMonitor().registerMonitorObject(database.getState());
			databaseTable.put(name, database);
		} else {
			DM_Logging.logDBM("DM_DatabaseManagement.getDatabase(): db found");
		}
		return database;
	}

	public synchronized void
	releaseServer(
		IDM_Server	server)
	{
		// The name is read from the server's session first; the handle is disposed before its
		// entry leaves the table.
		String name = server.getSession().getUMServer().getName();
		DM_Logging.logDBM("DM_DatabaseManagement.releaseServer(): " + name);
		server.dispose();
		serverTable.remove(name);
		DM_Logging.logDBM("DM_DatabaseManagement.releaseServer(): released");
	}

	public synchronized void
	releaseDatabase(
		IDM_Database	database)
	{
		// Rebuilds the same key getDatabase stored the handle under; a different key would leave
		// the table entry behind.
		String name = getKey(database.getSession().getUMDatabase(), database.getSession().getUMConnectionKey());
		DM_Logging.logDBM("DM_DatabaseManagement.releaseDatabase(): " + name);
		// Pending actions are removed first, then the monitor registration, then the handle itself
		// is disposed, undoing what getDatabase set up.
		getActionManager().removeActionsForDatabase(database);
		database.getMonitor().unregisterMonitorObject(database.getState());
		database.dispose();
		databaseTable.remove(name);
		DM_Logging.logDBM("DM_DatabaseManagement.releaseDatabase(): released");
	}

	public synchronized void
	releaseDatabase(
		UM_DatabaseMaxDB	umDatabaseMaxDB)
	{
		releaseDatabase(umDatabaseMaxDB, null);
	}

	public synchronized void
	releaseDatabase(
		UM_DatabaseMaxDB	umDatabaseMaxDB,
		UM_ConnectionKey	umConnectionKey)
	{
		String key = getKey(umDatabaseMaxDB, umConnectionKey);
		IDM_Database[] dmDatabases;
		// Without a connection key every user's handle for this database is released; with one,
		// only the exact match.
		if(umConnectionKey == null) {
			dmDatabases = findDatabases(key);
		} else {
			IDM_Database dmDatabase = databaseTable.get(key);
			dmDatabases = dmDatabase == null ? new IDM_Database[0] : new IDM_Database[] { dmDatabase };
		}
		// Loops over an array copy, so removals from databaseTable inside releaseDatabase do not
		// disturb the iteration.
		for(int i=0; i<dmDatabases.length; i++) {
			releaseDatabase(dmDatabases[i]);
		}
	}

	public
		IDM_Database
		createDatabase(
			UM_Usermanagement			umUserManagement,
			IDM_CreateDatabaseProperties	properties
		)
		throws
			DM_Exception
	{
		// The properties go to the constructor and are set again before start; the returned
		// database is read from the action after start returns.
		IDM_CreateDatabaseAction action = new DM_CreateDatabaseAction(this, umUserManagement, properties);
		action.setProperties(properties);
		action.start();
		return action.getDatabase();
	}

	public
		IDM_CreateDatabaseAction
		getNewCreateDatabaseAction(
			UM_Usermanagement		umUserManagement
		)
	{
		return new DM_CreateDatabaseAction(this, umUserManagement);
	}

	public
		IDM_DropDatabaseAction
		getNewDropDatabaseAction(
			UM_Usermanagement		umUserManagement,
			UM_DatabaseMaxDB		umDatabaseMaxDB
		)
	{
		return new DM_DropDatabaseAction(this, umUserManagement, umDatabaseMaxDB);
	}

	public IDM_EventManager
	getEventManager()
	{
		return eventManager;
	}

	public IDM_ActionManager
	getActionManager()
	{
		return actionManager;
	}

	/**
	 * Disposes every server and database handle, empties both tables and drops all event
	 * listeners; this instance stays the one getInstance returns.
	 */
	public synchronized void
		close()
	{
		removeAllServers();
		removeAllDatabases();
		if(eventManager != null) {
			eventManager.removeAllListener();
		}
	}

	private void
	initialize()
	{
		DM_Logging.getLogger().info("Database Management initialized.");
		properties = new DM_Properties();
		serverTable = new HashMap<String, IDM_Server>();
		databaseTable = new HashMap<String, IDM_Database>();
		eventManager = new DM_EventManager("dbmanagement");
		actionManager = new DM_ActionManager();
	}

	/**
	 * Builds "node:name:" and appends the user name only when a key is given and its user name can
	 * be read, e.g. node host, database DB1, user DBADM gives "host:DB1:DBADM". If reading the
	 * user name fails, the error is logged and the result equals the key-less form "host:DB1:".
	 */
	private String
	getKey(
		UM_DatabaseMaxDB	umDatabase,
		UM_ConnectionKey	umConnectionKey)
	{
		StringBuffer s = new StringBuffer();
		s.append(umDatabase.getNodeName());
		s.append(":");
		s.append(umDatabase.getName());
		s.append(":");
		if(umConnectionKey != null) {
			String userName = null;
			try {
				userName = umConnectionKey.getUserName();
			} catch(UM_Exception e) {
				DM_Logging.getLogger().error("Get user name from connection key failed:", e);
			}
			if(userName != null) {
				s.append(userName);
			 }
		}
		return s.toString();
	}

	private synchronized void
	removeAllServers()
	{
		Iterator<IDM_Server> i = serverTable.values().iterator();
		while(i.hasNext()) {
			IDM_Server server = i.next();
			server.dispose();
		}
		// Cleared after the loop rather than removed inside it, so the iterator over values stays
		// valid.
		serverTable.clear();
	}

	private synchronized void
	removeAllDatabases()
	{
		Iterator<IDM_Database> i = databaseTable.values().iterator();
		while(i.hasNext()) {
			IDM_Database database = i.next();
			database.dispose();
		}
		databaseTable.clear();
	}

	/**
	 * Returns every handle whose key starts with name, as a new array, and a zero-length array
	 * when none match. The trailing colon in "host:DB1:" keeps DB1 from matching DB10.
	 */
	private IDM_Database[]
	findDatabases(
		String	name)
	{
		Vector<IDM_Database> result = new Vector<IDM_Database>();
		Iterator<Map.Entry<String, IDM_Database>> i = databaseTable.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<String, IDM_Database> entry = i.next();
			if(entry.getKey().startsWith(name)) {
				result.add(entry.getValue());
			}
		}
		return result.toArray(new IDM_Database[result.size()]);
	}
}
