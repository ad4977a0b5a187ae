/*
 * Holds the name/value pairs of the database restart information and derives typed values from
 * them. refresh empties the map and refills it from a restart-info command. Every getter then
 * looks up keys without regard to case, so the getters reflect only the last refresh.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_RestartInfo;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseRestartInfoCommand;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;

import java.util.HashMap;
import java.util.Iterator;

public class DM_RestartInfo extends DM_DatabaseMonitorObject
								implements IDM_RestartInfo
{


	private HashMap<String, String> map = new HashMap<String, String>();


	public DM_RestartInfo(IDM_Database database)
	{
		super(database);
	}


	@Override
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_RESTARTINFO_REFRESHED;
	}


	@Override
	public synchronized void refresh(boolean clear) throws DM_Exception
	{
		// Clearing first means a failing command leaves the map empty rather than stale. The clear
		// argument is not used.
		map.clear();

		DM_DatabaseRestartInfoCommand command = new DM_DatabaseRestartInfoCommand(database);
		command.execute();
		command.getValues(map);
	}


	@Override
	public String getValue(String key)
	{
		// A linear scan that ignores case, so the key restartable matches Restartable. Returns
		// null when no key matches.
		for (Iterator<String> i = map.keySet().iterator(); i.hasNext(); )
		{
			String name = i.next();
			if (name.equalsIgnoreCase(key))
			{
				return map.get(name);
			}
		}

		return null;
	}


	@Override
	public IDM_LongValue getUsedLogPage()
	{
		return new DM_LongValue(getValue("Used LOG Page"));
	}


	@Override
	public IDM_LongValue getFirstLogPage()
	{
		return new DM_LongValue(getValue("First LOG Page"));
	}


	@Override
	public IDM_BooleanValue getLogEmpty()
	{
		IDM_LongValue usedLogPage = getUsedLogPage();
		IDM_LongValue firstLogPage = getFirstLogPage();

		if (usedLogPage.isUnknown() || firstLogPage.isUnknown())
		{
			return new DM_BooleanValue();	// unknown
		}

		// The log counts as empty when the used page lies before the first page; for example, used
		// 10 and first 11 gives true. If either value is unknown, the result is unknown.
		return new DM_BooleanValue(usedLogPage.longValue() < firstLogPage.longValue());
	}


	@Override
	public IDM_BooleanValue getRestartable()
	{
		return new DM_BooleanValue(getValue("Restartable"));
	}


	@Override
	public IDM_BooleanValue getLogAutoOverwrite()
	{
		return new DM_BooleanValue(getValue("Log Auto Overwrite"));
	}

	
	@Override
	public IDM_BooleanValue getLogVolumeEnabled()
	{
		String v = getValue("Log Volume Enabled");
		if (v != null)
		{
			return new DM_BooleanValue(v);
		}
		else
		{
			// The second key is consulted only when the first is missing, so a first key that is
			// present but false wins.
			return new DM_BooleanValue(getValue("Log DevSpace Enabled"));
		}
	}
	

}
