/*
 * Holds a server name and a database name, set directly or by splitting a colon-separated string;
 * getName joins them with a colon, or returns only the database name when the server name is null
 * or empty.
 */
package com.sap.sdb.tools.core.util;

import com.sap.sdb.tools.core.CorePlugin;

public class DatabaseName {

	private String serverName;
	private String databaseName;

	public DatabaseName(String name) {
		analyzeName(name);
	}
	
	public DatabaseName(String serverName, String databaseName) {
		this.serverName = serverName;
		this.databaseName = databaseName;
	}
	
	public String getName() {
		if (serverName != null && serverName.length() > 0) {
			return serverName + ":" + databaseName;
		}
		else {
			return databaseName;
		}
	}

	public String getServerName() {
		return serverName;
	}
	
	public String getDatabaseName() {
		return databaseName;
	}
	
	private void analyzeName(String name) {
		serverName = null;
		databaseName = null;

		// Examples: "dom:host:db" gives server "dom:host" and database "db"; "host:db" gives
		// server "host"; "db" takes the local host name from CorePlugin; four or more parts leave
		// both fields null.
		String[] s = name.split(":");
		if (s.length == 3) {

			// User defined a server of form <domain>:<hostname>:<databasename>
			serverName = s[0] + ":" + s[1];
			databaseName = s[2];
			
		}
		else if (s.length == 2) {
			
			// User defined a server of form <hostname>:<databasename>
			serverName = s[0];
			databaseName = s[1];
			
		}
		else if (s.length == 1) {
			
			// User didn't define a server, assume local host
			serverName = CorePlugin.getHostName();
			databaseName = s[0];

		}
	}
}
