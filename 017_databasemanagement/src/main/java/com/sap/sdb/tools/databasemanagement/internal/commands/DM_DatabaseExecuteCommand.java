/*
 * Prefixes the caller's argument text with sql_execute below DM_VERSION_75 or db_execute
 * otherwise. The verb ends in a space, and args is appended exactly as given.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_DatabaseExecuteCommand extends DM_DatabaseCommand {
	public DM_DatabaseExecuteCommand(IDM_Database database, String args) {
		super(database, getCommand(database)+args);
	}

	private static String getCommand(IDM_Database database) {
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
			return "sql_execute ";
		}
		return "db_execute ";
	}
}
