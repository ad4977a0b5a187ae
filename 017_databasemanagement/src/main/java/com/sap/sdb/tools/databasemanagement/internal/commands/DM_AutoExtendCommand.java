/*
 * Sends auto_extend with a caller-supplied argument, such as one of the three constants, and reads
 * the reply's on/off state and percentage into value holders.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_IntValue;

public class DM_AutoExtendCommand extends DM_DatabaseCommand
{
	public static final String DM_AUTO_EXTEND_ARG_SHOW = "SHOW";
	public static final String DM_AUTO_EXTEND_ARG_ON = "ON";
	public static final String DM_AUTO_EXTEND_ARG_OFF = "OFF";
	
	public DM_AutoExtendCommand(IDM_Database database, String args)
	{
		super(database, "auto_extend " + args);
	}

	/**
	 * Reads from result's current position, so it must run after execution; it does not mark and
	 * reset, so the lines it reads stay consumed, and a first line starting with neither ON nor
	 * OFF leaves both holders unchanged.
	 */
	public void getValue(IDM_BooleanValue value, IDM_IntValue percentage)
	{
		String line = result.readLine();
		if (line != null)
		{
			if (line.startsWith(DM_AUTO_EXTEND_ARG_ON))
			{
				value.setValue(IDM_BooleanValue.DM_BOOLEAN_VALUE_TRUE);
				// The percentage is the second space-separated token of the ON line, so "ON 90"
				// gives "90"; when that line has no space, the trimmed next line is used instead.
				String[] s = line.split(" ");
				if (s.length > 1)
				{
					percentage.setValue(s[1]);
				}
				else
				{
					line = result.readLine();
					if (line != null)
					{
						percentage.setValue(line.trim());
					}
				}
			}
			else if (line.startsWith(DM_AUTO_EXTEND_ARG_OFF))
			{
				value.setValue(IDM_BooleanValue.DM_BOOLEAN_VALUE_FALSE);
			}
		}
	}
}
