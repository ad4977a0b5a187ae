/*
 * Builds backup_history_open, adding -e only when extended output is requested and the database
 * version is at least DM_VERSION_7203; older versions get the plain command.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Version;

public class DM_BackupHistoryOpenCommand extends DM_DatabaseCommand
{
	public DM_BackupHistoryOpenCommand(IDM_Database database, boolean extended)
	{
		super(database, getCommand(database, extended));
	}

	private static String getCommand(IDM_Database database, boolean extended)
	{
		StringBuffer s = new StringBuffer();
		
		s.append("backup_history_open");
		
		if (extended && database.getVersion().getNumber() >= IDM_Version.DM_VERSION_7203)
		{
			s.append(" -e");
		}
		
		return s.toString();
	}
}
