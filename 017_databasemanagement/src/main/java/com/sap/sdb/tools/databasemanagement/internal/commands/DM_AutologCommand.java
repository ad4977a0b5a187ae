/*
 * Sends autolog_ joined to a suffix, so "show" yields autolog_show, and reads the on/off state
 * from the reply's first line.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

public class DM_AutologCommand extends DM_DatabaseCommand
{
	public static final String DM_AUTOLOG_ARG_SHOW = "show";
	public static final String DM_AUTOLOG_ARG_ON = "on";
	public static final String DM_AUTOLOG_ARG_OFF = "off";
	public static final String DM_AUTOLOG_ARG_CANCEL = "cancel";

	public DM_AutologCommand(IDM_Database database, String args)
	{
		super(database, "autolog_" + args);
	}

	public void getValue(IDM_BooleanValue value)
	{
		result.mark();
		
		String line = result.readLine();
		if (line != null)
		{
			// A line ending in ON sets true and one ending in OFF sets false; anything else leaves
			// value as it was, and the mark and reset keep the read position.
			if (line.endsWith("ON"))
			{
				value.setValue(IDM_BooleanValue.DM_BOOLEAN_VALUE_TRUE);
			}
			else if (line.endsWith("OFF"))
			{
				value.setValue(IDM_BooleanValue.DM_BOOLEAN_VALUE_FALSE);
			}
		}
		
		result.reset();
	}
}
