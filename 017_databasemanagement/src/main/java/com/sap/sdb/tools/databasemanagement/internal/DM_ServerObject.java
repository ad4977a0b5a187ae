/*
 * Base for objects that belong to a server; it stores the server passed at construction and
 * returns it as given.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.IDM_ServerObject;

public class DM_ServerObject extends DM_Object implements IDM_ServerObject {

	protected IDM_Server server;
	
	public DM_ServerObject(IDM_Server server) {
		this.server = server;
	}
	
	public IDM_Server getServer() {
		return server;
	}
	
}
