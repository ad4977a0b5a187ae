/*
 * Wraps the fixed backup_history_close command for a database, with no arguments and no result
 * parsing.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_BackupHistoryCloseCommand extends DM_DatabaseCommand
{
	public DM_BackupHistoryCloseCommand(IDM_Database database)
	{
		super(database, "backup_history_close");
	}
}
