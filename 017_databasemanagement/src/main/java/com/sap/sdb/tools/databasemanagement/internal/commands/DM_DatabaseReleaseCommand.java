/*
 * Builds the release command: sql_release below DM_VERSION_75 and db_release otherwise. The verb's
 * trailing space stays in the text that is sent.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_DatabaseReleaseCommand extends DM_DatabaseCommand {
	public DM_DatabaseReleaseCommand(IDM_Database database) {
		super(database, getCommand(database));
	}

	private static String getCommand(IDM_Database database) {
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
			return "sql_release ";
		}
		return "db_release ";
	}
}
