/*
 * Base for commands tied to a backup action. They run in that action's session, and each reply is
 * added to the action as a new backup result before the inherited analysis runs.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_BackupAction;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Session;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupAction;
import com.sap.sdb.tools.databasemanagement.internal.DM_BackupResult;

public abstract class DM_BackupCommand extends DM_DatabaseCommand
{
	protected IDM_BackupAction action;	

	public DM_BackupCommand(IDM_Database database, IDM_BackupAction action, String command)
	{
		super(database, command);
		this.action = action;
	}

	public IDM_Session getSession()
	{
		return action.getSession();
	}

	/**
	 * Requires action to be a DM_BackupAction; any other implementation makes the cast throw
	 * ClassCastException.
	 */
	public void analyzeResult()
	{
		((DM_BackupAction)action).addResult(new DM_BackupResult(database, result));
		
		super.analyzeResult();
	}
}
