/*
 * Asks the server for "IndepDataPath" with "dbm_getpath" and returns the next line of the reply as
 * the path.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Server;

public class DM_GetIndependedDataPathCommand extends DM_ServerCommand {

	public DM_GetIndependedDataPathCommand(IDM_Server server) {
		super(server, "dbm_getpath IndepDataPath");
	}

	public String getPath() {
		return getResult().readLine();
	}
}
