/*
 * Sends recover_ignore for a recovery action. getCommand returns this fixed text whatever action
 * it gets, and the reply is recorded on the action through the inherited analyzeResult.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;

public class DM_RecoveryIgnoreCommand extends DM_RecoveryCommand
{
	public DM_RecoveryIgnoreCommand(IDM_Database database, IDM_RecoveryAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_RecoveryAction action)
	{
		return "recover_ignore";
	}
}
