/*
 * Builds the "load_systab" command, optionally with DBA credentials and, for versions below
 * 0x07060000, a domain password.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_LoadSystemTablesCommand extends DM_DatabaseCommand {

	public DM_LoadSystemTablesCommand(IDM_Database database) {
		super(database, getCommand(database, null, null, null));
	}

	public DM_LoadSystemTablesCommand(IDM_Database database, String dbaUsername, String dbaPassword, String domainPassword) {
		super(database, getCommand(database, dbaUsername, dbaPassword, domainPassword));
	}

	private static String getCommand(IDM_Database database, String dbaUsername, String dbaPassword, String domainPassword) {
		StringBuffer s = new StringBuffer();
		s.append("load_systab");
		// Credentials are added only when both user name and password are given, in the form "-u
		// user,password".
		if (dbaUsername != null && dbaPassword != null) {
			s.append(" -u ");
			s.append(dbaUsername);
			s.append(",");
			s.append(dbaPassword);
		}
		// Below 0x07060000, "-ud" falls back to the DBA password when no domain password is given.
		// Example: user "A", password "B" and no domain password give "load_systab -u A,B -ud B".
		// From that version on, no "-ud" is sent.
		if (database.getVersion().getNumber() < 0x07060000) {
			// 7.6.00
			if (domainPassword != null) {
				s.append(" -ud ");
				s.append(domainPassword);
			} else if (dbaPassword != null) {
				s.append(" -ud ");
				s.append(dbaPassword);
			}
		}
		return s.toString();
	}
}
