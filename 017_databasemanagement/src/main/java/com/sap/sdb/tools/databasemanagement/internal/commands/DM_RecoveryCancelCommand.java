/*
 * Sends recover_cancel for a recovery action; the inherited analyzeResult records the reply on
 * that action. getCommand returns this fixed text whatever action it gets.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_RecoveryAction;

public class DM_RecoveryCancelCommand extends DM_RecoveryCommand
{
	public DM_RecoveryCancelCommand(IDM_Database database, IDM_RecoveryAction action)
	{
		super(database, action, getCommand(action));
	}
	
	private static String getCommand(IDM_RecoveryAction action)
	{
		return "recover_cancel";
	}
}
