/*
 * Sends recover_state. Each getBackupResult call wraps the reply in a new DM_BackupResult, without
 * going through a recovery action.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupResult;

public class DM_RecoveryStateCommand extends DM_DatabaseCommand
{
	public DM_RecoveryStateCommand(IDM_Database database)
	{
		super(database, "recover_state");
	}
	
	public IDM_BackupResult getBackupResult()
	{
		return new DM_BackupResult(database, result);
	}
}
