/*
 * Sends the argument-free param_gethistorynext command and adds no reply parsing of its own.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamGetHistoryNextCommand extends DM_DatabaseCommand
{
	public DM_ParamGetHistoryNextCommand(IDM_Database database)
	{
		super(database, "param_gethistorynext");
	}
}
