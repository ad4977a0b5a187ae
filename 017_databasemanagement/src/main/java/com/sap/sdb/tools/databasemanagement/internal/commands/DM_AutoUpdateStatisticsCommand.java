/*
 * Sends auto_update_statistics with a caller-supplied argument and maps the first reply line onto
 * a boolean value holder.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public class DM_AutoUpdateStatisticsCommand extends DM_DatabaseCommand
{
	public static final String DM_AUTO_UPDATE_STATISTICS_ARG_SHOW = "SHOW";
	public static final String DM_AUTO_UPDATE_STATISTICS_ARG_ON = "ON";
	public static final String DM_AUTO_UPDATE_STATISTICS_ARG_OFF = "OFF";

	public DM_AutoUpdateStatisticsCommand(IDM_Database database, String args)
	{
		super(database, "auto_update_statistics " + args);
	}

	public void getValue(IDM_BooleanValue value)
	{
		// Marking here and resetting at the end leaves the reply's read position unchanged, so
		// other readers still start from the same line.
		result.mark();

		String line = result.readLine();
		if (line != null)
		{
			// Only the start of the line is tested; a first line beginning with neither ON nor OFF
			// leaves value unchanged.
			if (line.startsWith(DM_AUTO_UPDATE_STATISTICS_ARG_ON))
			{
				value.setValue(IDM_BooleanValue.DM_BOOLEAN_VALUE_TRUE);
			}
			else if (line.startsWith(DM_AUTO_UPDATE_STATISTICS_ARG_OFF))
			{
				value.setValue(IDM_BooleanValue.DM_BOOLEAN_VALUE_FALSE);
			}
		}
		
		result.reset();
	}
}
