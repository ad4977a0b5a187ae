/*
 * Lists the databases a server knows, adding -s to include hidden ones, and turns the reply lines
 * into enum-database objects.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_EnumDatabase;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.databasemanagement.internal.DM_EnumDatabase;

public class DM_DatabaseEnumCommand extends DM_ServerCommand {
	public DM_DatabaseEnumCommand(IDM_Server server) {
		this(server, false);
	}
	public DM_DatabaseEnumCommand(IDM_Server server, boolean showHidden) {
		super(server, getCommand(showHidden));
	}

	/**
	 * Each remaining result line becomes one DM_EnumDatabase. It is put into the map only if its
	 * key is absent, so entries already in the map, or earlier lines with the same key, are kept.
	 * The command must already have a result to read.
	 */
	public void getEnumDatabases(IDM_ObjectMap map) {
		String line;
		while ((line = result.readLine()) != null) {
			IDM_EnumDatabase db = new DM_EnumDatabase(server, line);
			if (!map.containsKey(db.getKey())) {
				map.putDMObject(db);
			}
		}
	}

	private static String getCommand(boolean showHidden) {
		StringBuffer s = new StringBuffer("db_enum");
		if (showHidden) {
			s.append(" -s");
		}
		return s.toString();
	}
}
