/*
 * Base for backup history listing commands; after each run it checks whether the first reply line
 * is CONTINUE, ignoring case and surrounding blanks.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_BackupHistoryReadCommand extends DM_DatabaseCommand
{
	private boolean hasMore;
	
	public DM_BackupHistoryReadCommand(IDM_Database database, String command)
	{
		super(database, command);
	}

	public boolean hasMore()
	{
		return hasMore;
	}
	
	public void analyzeResult()
	{
		// Reset first so that a reused command never keeps an earlier true; an empty reply gives
		// false.
		hasMore = false;
		String line = result.readLineAndTrim();
		if (line != null)
		{
			if (line.compareToIgnoreCase("CONTINUE") == 0)
			{
				hasMore = true;
			}
		}
	}
}
