/*
 * Builds a connect command, using sql_connect below DM_VERSION_75 and db_connect otherwise. The
 * verb already ends in a space.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_DatabaseConnectCommand extends DM_DatabaseCommand {
	public DM_DatabaseConnectCommand(IDM_Database database) {
		super(database, getCommand(database));
	}
	public DM_DatabaseConnectCommand(IDM_Database database, String userName, String password) {
		// The credentials follow the verb as "user,password" with no quoting. For example, user
		// "u1" and password "pw" give "db_connect u1,pw".
		super(database, getCommand(database)+userName+","+password);
	}

	private static String getCommand(IDM_Database database) {
		if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75) {
			return "sql_connect ";
		}
		return "db_connect ";
	}
}
