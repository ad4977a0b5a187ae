/*
 * Sends "get_default <name>" for a database, with the name appended as given and without quotes.
 * getValue returns the next reply line, so each call reads a further line.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_GetDefaultCommand extends DM_DatabaseCommand {

	public DM_GetDefaultCommand(IDM_Database database, String name) {
		super(database, getCommand(database, name));
	}

	public String getValue() {
		return getResult().readLine();
	}

	private static String getCommand(IDM_Database database, String name) {
		StringBuffer s = new StringBuffer("get_default");
		s.append(" ");
		s.append(name);
		return s.toString();
	}
}
