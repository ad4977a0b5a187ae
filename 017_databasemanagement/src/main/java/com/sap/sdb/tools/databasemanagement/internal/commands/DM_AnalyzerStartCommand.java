/*
 * Builds and wraps a dban_start command line for a database, turning an optional interval, sample
 * count, configuration file and log deletion setting into command options.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.DM_Utility;
import com.sap.sdb.tools.databasemanagement.IDM_Database;

public class DM_AnalyzerStartCommand extends DM_DatabaseCommand
{
	public DM_AnalyzerStartCommand(IDM_Database database, Long interval, Long number, String configFile, Boolean deleteLogs)
	{
		// The line is built by a static method because it has to exist before the super
		// constructor call.
		super(database, getCommand(database, interval, number, configFile, deleteLogs));
	}

	/**
	 * Builds the dban_start line; each argument that is null, and a false deleteLogs, leaves out its option.
	 */
	private static String getCommand(IDM_Database database, Long interval, Long number, String configFile, Boolean deleteLogs)
	{
		StringBuffer s = new StringBuffer("dban_start");

		if (interval != null)
		{
			s.append(" -t ");
			s.append(interval.intValue());
			// The number is written only after an interval, so a number without an interval is
			// dropped; for example, interval 60 and number 10 give " -t 60,10".
			if (number != null)
			{
				s.append(",");
				s.append(number.intValue());
			}
		}

		if (configFile != null)
		{
			s.append(" -f ");
			// The file name goes through DM_Utility.quoteString with a double quote as the quote
			// character.
			s.append(DM_Utility.quoteString(configFile, '"'));
		}

		if (deleteLogs != null && deleteLogs.booleanValue())
		{
			s.append(" -i");
		}
		
		return s.toString();
	}
}
