/*
 * Sends param_init followed by the toString text of the instance type, with no reply parsing of
 * its own.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_ParamInitCommand extends DM_DatabaseCommand
{
	public DM_ParamInitCommand(IDM_Database database, IDM_Database.DM_INSTANCE_TYPE instanceType)
	{
		super(database, "param_init " + instanceType.toString());
	}
}
