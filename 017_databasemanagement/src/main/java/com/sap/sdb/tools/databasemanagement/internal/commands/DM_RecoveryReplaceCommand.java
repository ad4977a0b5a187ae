/*
 * Builds recover_replace from the action's current recovery item. It adds the quoted medium name,
 * then EBID with the quoted external backup ID if present, then the quoted device, and for log
 * backups the log file number.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Backup;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryItem;

public class DM_RecoveryReplaceCommand extends DM_RecoveryCommand
{
	public DM_RecoveryReplaceCommand(IDM_Database database, IDM_RecoveryAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_RecoveryAction action)
	{
		StringBuffer s = new StringBuffer("recover_replace");
		
		// The current item supplies every argument, so it must be set before this command is
		// built.
		IDM_RecoveryItem item = action.getCurrentRecoveryItem();
		
		s.append(" \"");
		s.append(item.getMediumForRecovery().getName());
		s.append("\"");
		// EBID is added only for a non-null, non-empty ID, as in: recover_replace "MEDIUM" EBID
		// "ID" "DEVICE" NUMBER.
		if ((item.getExternalBackupID() != null) && (item.getExternalBackupID().length() > 0))
		{
			s.append(" EBID");
			s.append(" \"");
			s.append(item.getExternalBackupID());
			s.append("\"");
		}
		s.append(" \"");
		s.append(item.getDevice());
		s.append("\"");
	    if (item.getBackupType() == IDM_Backup.DM_BACKUP_TYPE_LOG)
		{
    		s.append(" ");
    		s.append(item.getLogFileNumberString());
		}
	    
		return s.toString();
	}
}
