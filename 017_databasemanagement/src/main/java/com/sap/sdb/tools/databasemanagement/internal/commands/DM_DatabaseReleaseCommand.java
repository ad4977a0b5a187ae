package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_DatabaseReleaseCommand extends DM_DatabaseCommand {
	public DM_DatabaseReleaseCommand(IDM_Database database) {
		super(database, getCommand(database));
	}

	/**
	 * Versions below 117768192 get sql_release. Both names keep a trailing space.
	 */
	private static String getCommand(IDM_Database database) {
		if (database.getVersion().getNumber() < 117768192) {
			return "sql_release ";
		}
		return "db_release ";
	}
}
