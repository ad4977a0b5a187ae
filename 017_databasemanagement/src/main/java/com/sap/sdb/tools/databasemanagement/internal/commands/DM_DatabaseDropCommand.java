/*
 * Builds the db_drop command for a database from two switches.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_DatabaseDropCommand extends DM_DatabaseCommand {
	public DM_DatabaseDropCommand(IDM_Database database, boolean forceDBMServerStop, boolean withFiles) {
		super(database, getCommand(database, forceDBMServerStop, withFiles));
	}

	private static String getCommand(IDM_Database database, boolean forceDBMServerStop, boolean withFiles) {
		StringBuffer s = new StringBuffer();
		s.append("db_drop");
		// The -f flag is sent only at DM_VERSION_77 or later; on older versions forceDBMServerStop
		// has no effect.
		if (database.getVersion().getNumber() >= IDM_Version.DM_VERSION_77 && forceDBMServerStop) {
			s.append(" -f");
		}
		// For example, a newer kernel with force on and withFiles false gives "db_drop -f
		// WITHOUTFILES".
		if (!withFiles) {
			s.append(" WITHOUTFILES");
		}
		return s.toString();
	}
}
