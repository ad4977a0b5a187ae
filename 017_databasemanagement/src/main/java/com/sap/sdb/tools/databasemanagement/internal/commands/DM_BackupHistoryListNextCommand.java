/*
 * Fetches the next part of a backup history listing; the inherited analysis sets hasMore from the
 * reply.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_BackupHistoryListNextCommand extends DM_BackupHistoryReadCommand
{
	public DM_BackupHistoryListNextCommand(IDM_Database database)
	{
		super(database, "backup_history_listnext");
	}
}
