/*
 * Sends the fixed "load_tutorial" command for a database, with no arguments and no reply parsing.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_LoadTutorialCommand extends DM_DatabaseCommand {

	public DM_LoadTutorialCommand(IDM_Database database) {
		super(database, "load_tutorial");
	}
}
