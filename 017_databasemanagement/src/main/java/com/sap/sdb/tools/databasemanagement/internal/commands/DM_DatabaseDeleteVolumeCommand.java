/*
 * Builds a command that removes one volume of a database. The result is db_deletevolume, then the
 * volume type's name, then its number, each separated by single spaces, for example
 * "db_deletevolume <type> 3".
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;

public class DM_DatabaseDeleteVolumeCommand extends DM_DatabaseCommand {
	public DM_DatabaseDeleteVolumeCommand(IDM_Database database, IDM_Volume volume) {
		super(database, getCommand(database, volume));
	}

	private static String getCommand(IDM_Database database, IDM_Volume volume) {
		StringBuffer s = new StringBuffer();
		s.append("db_deletevolume");
		s.append(" ");
		s.append(volume.getType().getName());
		s.append(" ");
		s.append(volume.getNumber());
		return s.toString();		
	}
}
