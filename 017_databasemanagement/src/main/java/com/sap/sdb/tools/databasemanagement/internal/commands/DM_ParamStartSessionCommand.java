/*
 * Sends the argument-free param_startsession command, and the class adds no reply handling.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamStartSessionCommand extends DM_DatabaseCommand
{
	public DM_ParamStartSessionCommand(IDM_Database database)
	{
		super(database, "param_startsession");
	}
}
