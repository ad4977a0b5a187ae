/*
 * Base for the recovery commands, each bound to the recovery action it serves. The session comes
 * from that action. After each command, the reply is wrapped in a DM_BackupResult and added to the
 * action before the normal result analysis runs.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupResult;
import com.sap.sdb.tools.databasemanagement.internal.DM_RecoveryAction;

public abstract class DM_RecoveryCommand extends DM_DatabaseCommand
{
	protected IDM_RecoveryAction action;
	
	public DM_RecoveryCommand(IDM_Database database, IDM_RecoveryAction action, String command)
	{
		super(database, command);
		this.action = action;
	}

	public IDM_Session getSession()
	{
		return action.getSession();
	}
	
	/**
	 * The action must be a DM_RecoveryAction, because it is cast to that class to record the
	 * result.
	 */
	public void analyzeResult()
	{
		/*
		 * collect result information
		 */
		((DM_RecoveryAction)action).addResult(new DM_BackupResult(database, result));
		
		super.analyzeResult();
	}
}
