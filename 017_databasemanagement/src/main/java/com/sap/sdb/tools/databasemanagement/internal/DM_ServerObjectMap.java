/*
 * Abstract base for object maps tied to one server, keeping the server passed at construction for
 * subclasses and callers.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_ServerObjectMap;

public abstract class DM_ServerObjectMap extends DM_ObjectMap implements IDM_ServerObjectMap {

	protected IDM_Server server;
	
	public DM_ServerObjectMap(IDM_Server server) {
		this.server = server;
	}
	
	public IDM_Server getServer() {
		return server;
	}
	
}
