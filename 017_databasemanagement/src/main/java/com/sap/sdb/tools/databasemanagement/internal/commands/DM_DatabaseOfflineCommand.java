/*
 * Sends the fixed db_offline command for a database, with no version check and no arguments.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_DatabaseOfflineCommand extends DM_DatabaseCommand {
	public DM_DatabaseOfflineCommand(IDM_Database database) {
		super(database, "db_offline");
	}
}
