/*
 * Sends param_getvalue for one named parameter. getValue returns the first line of the reply, as
 * read by readLine.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamGetValueCommand extends DM_DatabaseCommand
{
	public DM_ParamGetValueCommand(IDM_Database database, String name)
	{
		super(database, "param_getvalue " + name);
	}
	
	public String getValue()
	{
		return getResult().readLine();
	}
}
