/*
 * Sends db_restartinfo and copies the property lines of its reply into a caller's map.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;

import java.util.HashMap;

public class DM_DatabaseRestartInfoCommand extends DM_DatabaseCommand {
	public DM_DatabaseRestartInfoCommand(IDM_Database database) {
		super(database, "db_restartinfo");
	}

	/**
	 * Properties are split on tab and stored by name, so a repeated name overwrites the earlier
	 * value.
	 */
	public void getValues(HashMap<String, String> map) {
		IDM_ResultProperty property;
		while ((property = result.readProperty('\t')) != null) {
			map.put(property.getName(), property.getValue());
		}
	}
}
