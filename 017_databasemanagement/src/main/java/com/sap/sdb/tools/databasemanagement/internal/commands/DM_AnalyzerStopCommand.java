/*
 * Wraps the fixed dban_stop command for a database; the reply is not parsed here.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_AnalyzerStopCommand extends DM_DatabaseCommand
{
	public DM_AnalyzerStopCommand(IDM_Database database)
	{
		super(database, "dban_stop");
	}
}
