/*
 * Builds the command that starts recovery of the action's current item and sends it as a recovery
 * command, so its reply is recorded on the action.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public class DM_RecoveryStartCommand extends DM_RecoveryCommand
{
	public DM_RecoveryStartCommand(IDM_Database database, IDM_RecoveryAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_RecoveryAction action)
	{
		StringBuffer s = new StringBuffer("");
		IDM_RecoveryItem item = action.getCurrentRecoveryItem();
		
		// A complete backup on an action that asks for initialisation first starts with
		// db_activate recover; every other case uses recover_start.
		if (action.isInitilizeDatabaseBeforeRecovery() && (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_COMPLETE))
		{
			s.append("db_activate recover");
		}
		else
		{
			s.append("recover_start");
		}
		// The arguments are the quoted medium name, the backup type name and an optional EBID with
		// its quoted ID.
		s.append(" \"");
		s.append(item.getMediumForRecovery().getName());
		s.append("\" ");
		s.append(item.getBackupTypeName());
		if ((item.getExternalBackupID() != null) && (item.getExternalBackupID().length() > 0))
		{
			s.append(" EBID");
			s.append(" \"");
			s.append(item.getExternalBackupID());
			s.append("\"");
		}
	    // Log backups also add the log file number. When the action's until-time is known, they
	    // add UNTIL and that time in YYYYMMDD_HHMMSS form; other backup types ignore the
	    // until-time.
	    if (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)
		{
    		s.append(" ");
    		s.append(item.getLogFileNumberString());
			if (!action.getRecoveryUntil().isUnknown())
			{
				s.append(" UNTIL ");
				s.append(action.getRecoveryUntil().getText(IDM_DateValue.DM_DATE_FORMAT_YYYYMMDD_HHMMSS));
			}
		}
	    
		return s.toString();
	}
}
