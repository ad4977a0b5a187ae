/*
 * Sends backup_state and wraps the reply in a new backup result on each getBackupResult call, so
 * that call must follow execution.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupResult;

public class DM_BackupStateCommand extends DM_DatabaseCommand
{
	public DM_BackupStateCommand(IDM_Database database)
	{
		super(database, "backup_state");
	}

	public IDM_BackupResult getBackupResult()
	{
		return new DM_BackupResult(database, result);
	}
}
