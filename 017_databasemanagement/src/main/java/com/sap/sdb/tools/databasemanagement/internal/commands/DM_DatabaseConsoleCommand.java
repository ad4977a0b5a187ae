/*
 * Wraps raw console text as "db_cons " plus that text, so "x y" becomes "db_cons x y". The
 * database argument plays no part in building it.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_DatabaseConsoleCommand extends DM_DatabaseCommand {
	public DM_DatabaseConsoleCommand(IDM_Database database, String command) {
		super(database, getCommand(database, command));
	}

	private static String getCommand(IDM_Database database, String command) {
		StringBuffer s = new StringBuffer();
		s.append("db_cons");
		s.append(" ");
		s.append(command);
		return s.toString();
	}
}
