/*
 * Builds backup_start for a backup action from its medium name and backup type, optionally marked
 * for migration; the base class adds the reply to the action.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_BackupStartCommand extends DM_BackupCommand
{
	public DM_BackupStartCommand(IDM_Database database, IDM_BackupAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_BackupAction action)
	{
		StringBuffer s = new StringBuffer("backup_start");
		
		s.append(" \"");
		s.append(action.getMedium().getName());
		s.append("\" ");
		// backup type 8 is started under the name of backup type 4
		if (action.getMedium().getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
		{
			s.append(DM_Utility.getBackupTypeName(IDM_Backup.DM_BACKUP_TYPE_LOG, true));
		}
		else
		{
			s.append(action.getMedium().getBackupTypeName(true));
		}
		// A migration backup ends in " MIGRATION" after the type name, and the medium name stays
		// quoted.
		if (action.getForMigration())
		{
			s.append(" MIGRATION");
		}
		
		return s.toString();
	}
}
