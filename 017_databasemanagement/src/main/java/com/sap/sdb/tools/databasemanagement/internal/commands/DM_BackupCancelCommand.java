/*
 * Sends backup_cancel for a backup action; the base class adds the reply to that action as a
 * backup result.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_BackupCancelCommand extends DM_BackupCommand
{
	public DM_BackupCancelCommand(IDM_Database database, IDM_BackupAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_BackupAction action)
	{
		return "backup_cancel";
	}
}
