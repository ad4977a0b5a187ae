/*
 * Reads the change history of one named parameter. The first reply line is a header, and the start
 * of each column is found from the runs of spaces between its words. Each later line is cut at
 * those positions into date, time, new value and comment. The resulting item is added to the map
 * unless it equals the item built from the line just before.
 */
package com.sap.sdb.tools.databasemanagement.internal.commands;

import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_ObjectMap;
import com.sap.sdb.tools.databasemanagement.internal.DM_ParameterHistoryItem;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

public class DM_ParamGetHistoryCommand extends DM_DatabaseCommand
{
	private String name;

	public DM_ParamGetHistoryCommand(IDM_Database database, String name)
	{
		// The parser depends on this field order: DATE, TIME, NEWVALUE, then COMMENT.
		super(database, "param_gethistory NAME=" + name + " FIELDS=DATE,TIME,NEWVALUE,COMMENT");
		this.name = name;
	}
	
	public void getParameterHistory(IDM_ObjectMap map)
	{
		String line = result.readLine();
		// The arrays have room for eight header columns.
		int[] headerPos1 = {0, 0, 0, 0, 0, 0, 0, 0};
		int[] headerPos2 = {0, 0, 0, 0, 0, 0, 0, 0};
		int headerNum = 0;
		int pos = 0, pos1 = 0;
		// For each header word, pos skips the word and then the spaces after it, so the column
		// spans pos1 to pos-1. For "Date  Time" this gives the spans [0,5] and [6,9].
		while (pos < line.length())
		{
			while ((pos < line.length()) && (line.charAt(pos) != ' ')) pos++;
			while ((pos < line.length()) && (line.charAt(pos) == ' ')) pos++;
			headerPos1[headerNum] = pos1;
			headerPos2[headerNum] = pos-1;
			headerNum++;
			pos1 = pos;
		}
		
		DM_ParameterHistoryItem lastParameterHistoryItem = null;
		while ((line = result.readLine()) != null)
		{
			// The trimmed date and time columns are joined into one string, which is read with the
			// YYYYMMDDHHHHMMSS format.
			String strdate = line.substring(headerPos1[0], headerPos2[0]).trim() + line.substring(headerPos1[1], headerPos2[1]).trim();
			IDM_DateValue date = new DM_DateValue(strdate, IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHHHMMSS);
			// The comment runs from its column start to the end of the line. Math.min keeps
			// substring in range on shorter lines, giving an empty comment.
			DM_ParameterHistoryItem parameterHistoryItem = new DM_ParameterHistoryItem(database.getParameters().getParameter(this.name), date, line.substring(headerPos1[2], headerPos2[2]).trim(), line.substring(Math.min(headerPos1[3], line.length())).trim());
			// Only consecutive equal items are dropped; equal items separated by a different one
			// are both kept.
			if (lastParameterHistoryItem != null)
			{
				if (!parameterHistoryItem.equals(lastParameterHistoryItem))
				{
					map.putDMObject(parameterHistoryItem);
				}
			}
			else
			{
				map.putDMObject(parameterHistoryItem);
			}
			lastParameterHistoryItem = parameterHistoryItem;
		}
	}
}
