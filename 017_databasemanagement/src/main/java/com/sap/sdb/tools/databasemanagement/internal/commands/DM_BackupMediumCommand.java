/*
 * Starts a backup on a named medium without a backup action and keeps the reply as a backup result
 * that can be read after execution.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_BackupMedium;
import com.sap.sdb.tools.databasemanagement.IDM_BackupResult;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupResult;

public class DM_BackupMediumCommand extends DM_DatabaseCommand
{
	/**
	 * Stays null until analyzeResult has run after execution.
	 */
	private IDM_BackupResult backupResult;
	
	public DM_BackupMediumCommand(IDM_Database database, IDM_BackupMedium medium)
	{
		super(database, getCommand(medium));
	}
	
	public IDM_BackupResult getBackupResult()
	{
		return backupResult;
	}
	
	public void analyzeResult()
	{
		backupResult = new DM_BackupResult(database, result);

		super.analyzeResult();
	}

	private static String getCommand(IDM_BackupMedium medium)
	{
		StringBuffer s = new StringBuffer("backup_start");
		
		s.append(" \"");
		s.append(medium.getName());
		// The quoted name is followed by a space and then the backup type name; unlike the
		// action-based start, no MIGRATION option can be added.
		s.append("\" ");
		// backup type 8 is started under the name of backup type 4
		if (medium.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_AUTOLOG)
		{
			s.append(DM_Utility.getBackupTypeName(IDM_Backup.DM_BACKUP_TYPE_LOG, true));
		}
		else
		{
			s.append(medium.getBackupTypeName(true));
		}

		return s.toString();
	}
}
