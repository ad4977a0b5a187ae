/*
 * Parses the param_getfull reply into a DM_Parameter. The first line is skipped, and the next two
 * lines give the default and the current value. After that, tab-separated key/value lines set
 * further fields, and a HELP key switches to collecting help text and then explanation text.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.internal.DM_Parameter;

public class DM_ParamGetFullCommand extends DM_DatabaseCommand
{
	private static final String			KEY_GROUP = "GROUP";
	private static final String			KEY_ACTIVEVALUE = "ACTIVEVALUE";
	private static final String			KEY_CHANGE = "CHANGE";
	private static final String			KEY_VALUESET = "VALUESET";
	private static final String			KEY_HELP = "HELP";
	private static final String			KEY_EXPLAIN = "EXPLAIN";

	public DM_ParamGetFullCommand(IDM_Database database, String name)
	{
		// The parameter name follows a single space, as in "param_getfull NAME".
		super(database, "param_getfull " + name);
	}

	public void getValues(DM_Parameter parameter)
	{
		String line;
		String help = "";
		String explain = "";	
		String[] s;
		String key, value;

		// The reply is marked before reading so that the reset at the end returns it to this point
		// for later readers.
		result.mark();
		
		/*
		 * ignore first line
		 */
		if ((line = result.readLine()) != null);
		
		/*
		 * default value
		 */
		if ((line = result.readLine()) != null)
		{
			parameter.setDefault(line.trim());
		}
		
		/*
		 * value
		 */
		if ((line = result.readLine()) != null)
		{
			parameter.setValue(line.trim());
		}
		
		// Each remaining line is split on tabs, so "GROUP\tX" gives the key "GROUP" (trimmed,
		// matched case-insensitively) and the untrimmed value "X". A line without a tab gives a
		// null value.
		while ((line = result.readLine()) != null)
		{
			s = line.split("\t");
			key = null;
			value = null;
			if (s.length > 0)
			{
				key = s[0].trim();
				if (s.length > 1)
				{
					value = s[1];
				}
			}
			if (key != null)
			{
				if (key.equalsIgnoreCase(KEY_GROUP))
				{
					parameter.setGroupID(value);
				}
				else if (key.equalsIgnoreCase(KEY_ACTIVEVALUE))
				{
					parameter.setActiveValue(value);
				}
				else if (key.equalsIgnoreCase(KEY_CHANGE))
				{
					parameter.setChangeType(value);
				}
				else if (key.equalsIgnoreCase(KEY_VALUESET))
				{
					parameter.setValueSet(value);
				}
				else if (key.equalsIgnoreCase(KEY_HELP))
				{
					// After HELP, every following line is appended to the help text with no
					// separator until an exact EXPLAIN line appears. From there the inner loop
					// takes all remaining lines as explanation, which ends the outer loop as well.
					while ((line = result.readLine()) != null)
					{
						if (line.equalsIgnoreCase(KEY_EXPLAIN))
						{
							while ((line = result.readLine()) != null)
							{
								// Each line is trimmed and ends with a newline, so any later line
								// gets a leading space. For example, the lines "a" and "b" give
								// "a\n b\n".
								if ((explain.length() > 0) && !explain.endsWith(" "))
								{
									explain += " ";
								}
								explain += (line.trim() + "\n");
							}
						}
						else
						{
							help += line;
						}
					}
				}
			}
		}
		parameter.setDescription(help);
		parameter.setExplain(explain);

		result.reset();
	}
}
