/*
 * Sends sql_connect, either bare or with the user name and password joined by a comma and appended
 * as given.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_SQLConnectCommand extends DM_DatabaseCommand
{
	public DM_SQLConnectCommand(IDM_Database database)
	{
		super(database, "sql_connect");
	}

	public DM_SQLConnectCommand(IDM_Database database, String userName, String password)
	{
		super(database, "sql_connect " + userName + "," + password);
	}
}
