/*
 * Holds one database parameter's name, value and group and, after a full refresh, its default,
 * active value, change type, allowed values, description and explanation. refresh either fetches
 * only the value or runs a full command that stores its results in this object. Both paths end
 * with the superclass refresh, even when the command throws. save writes a new value through the
 * database's parameter session, checks it against the parameter's group and then re-reads
 * everything. The change type and the value set arrive as strings and are parsed into fields here.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterHistory;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSession;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamGetFullCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamGetValueCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

public class DM_Parameter extends DM_DatabaseMonitorObject implements IDM_Parameter
{
	// commandline settings
	private static final String KEY_NO = "NO";
	private static final String KEY_YES = "YES";
	private static final String KEY_OFFLINE = "OFFLINE";
	private static final String KEY_RUNNING = "RUNNING";

	private String name;
	private String value;
	private String groupID;
	private String defaultValue;
	private String activeValue;
	private int changeType;
	private String[] valueSet;
	private String description;
	private String explain;
	private IDM_ParameterHistory history;
	/**
	 * Set to true only by a full refresh; a value-only refresh leaves it as it was.
	 */
	private boolean haveFullInformation;
	
	public DM_Parameter(IDM_Database database, String name)
	{
		this(database, name, null, null);
	}
	
	public DM_Parameter(IDM_Database database, String name, String value, String groupID)
	{
		super(database);
		
		this.name = name;
		this.value = value;
		this.groupID = groupID;
		defaultValue = null;
		activeValue = null;
		changeType = DM_PARAM_CHANGE_TYPE_NO;
		valueSet = null;
		history = null;
		haveFullInformation = false;
	}
	
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_PARAMETER_REFRESHED;
	}

	public synchronized void refresh(boolean event) throws DM_Exception
	{
		refresh(false, event);
	}

	/**
	 * Only the one-argument overload is synchronized; this overload, which save calls directly,
	 * takes no lock.
	 */
	public void refresh(boolean full, boolean event) throws DM_Exception
	{
		DM_Logging.logAction("Parameter.refresh() " + getName());
		try
		{
			if (full)
			{
				DM_ParamGetFullCommand command = new DM_ParamGetFullCommand(database, name);
				
				command.execute();
				// Hands this object to the command so that the full result is stored in it.
				command.getValues(this);
				haveFullInformation = true;
			}
			else
			{
				DM_ParamGetValueCommand command = new DM_ParamGetValueCommand(database, name);
				
				command.execute();
				value = command.getValue();
			}
		}
		finally
		{
			// Runs in finally, so the superclass refresh happens even when the command throws; the
			// exception still propagates afterwards.
			super.refresh(event);
		}
	}

	public void save(String newValue, String newComment, int changeTypeMask) throws DM_Exception
	{
		DM_Logging.logAction("Parameter.save() " + getName());
		IDM_ParameterSession session = null;
		boolean abortSession = false;
		try
		{
			session = database.getParameters().getParameterSession();
			session.connect();
			// abortSession becomes true only after connect succeeds, so a failed connect releases
			// nothing; a failure in put, check or release leaves it true, and the finally then
			// calls release(true).
			abortSession = true;
			session.put(name, newValue, newComment, changeTypeMask);
			session.check(groupID);
			session.release();
			abortSession = false;
		}
		finally
		{
			if (abortSession)
				session.release(true);
		}
		// Re-reads full information and requests an event only after the session was released
		// normally; any exception above skips it.
		refresh(true, true);
	}
	
	public String getKey()
	{
		return name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public String getGroupID()
	{
		return groupID;
	}
	
	public String getDefault()
	{
		return defaultValue;
	}
	
	/**
	 * Falls back to value when no separate active value has been set, for example before any full
	 * refresh.
	 */
	public String getActiveValue()
	{
		if (activeValue == null)
			return value;
		else
			return activeValue;
	}

	public boolean haveFullInformation()
	{
		return haveFullInformation;
	}

	public int getChangeType()
	{
		return changeType;
	}
	
	public String[] getValueSet()
	{
		return valueSet;
	}
	
	public String getDescription()
	{
		return description;
	}

	public String getExplain()
	{
		return explain;
	}

	public IDM_ParameterGroup getGroup()
	{
		return database.getParameters().getParameterGroup(groupID);
	}

	public IDM_ParameterHistory getHistory()
	{
		if (history == null)
			history = new DM_ParameterHistory(database, getName());
		return history;
	}

	public boolean isChangeable()
	{
		return changeType != DM_PARAM_CHANGE_TYPE_NO;
	}
	
	/**
	 * Compares case-insensitively. A null value counts as unchanged, and with no active value set,
	 * getActiveValue returns value itself, so the result is false.
	 */
	public boolean isChanged()
	{
		if (value != null && !getActiveValue().equalsIgnoreCase(value))
			return true;
		else
			return false;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
	
	public void setGroupID(String groupID )
	{
		this.groupID = groupID;
	}

	public void setDefault(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public void setActiveValue(String activeValue)
	{
		this.activeValue = activeValue;
	}

	/**
	 * Maps NO, YES, OFFLINE and RUNNING case-insensitively; null or any other text becomes
	 * DM_PARAM_CHANGE_TYPE_NO, which makes isChangeable return false.
	 */
	public void setChangeType(String value)
	{
		if (value != null)
		{
			if (value.equalsIgnoreCase(KEY_NO))
				changeType = DM_PARAM_CHANGE_TYPE_NO;
			else if (value.equalsIgnoreCase(KEY_YES))
				changeType = DM_PARAM_CHANGE_TYPE_YES;
			else if (value.equalsIgnoreCase(KEY_OFFLINE))
				changeType = DM_PARAM_CHANGE_TYPE_OFFLINE;
			else if (value.equalsIgnoreCase(KEY_RUNNING))
				changeType = DM_PARAM_CHANGE_TYPE_RUNNING;
			else
				changeType = DM_PARAM_CHANGE_TYPE_NO;
		}
		else
			changeType = DM_PARAM_CHANGE_TYPE_NO;
	}
	
	/**
	 * Splits on single spaces and strips one pair of surrounding double quotes per token, so
	 * "\"A\" B" yields [A, B], and a quoted value that contains a space is split apart; a string
	 * of only spaces splits to zero tokens and gives null.
	 */
	public void setValueSet(String value)
	{
		if (value != null)
		{
			String[] s = value.split(" ");
			
			if (s.length > 0)
			{
				valueSet = new String[s.length];
				for (int i = 0; i < s.length; i++)
				{
					if (s[i].startsWith("\"") && s[i].endsWith("\""))
						valueSet[i] = s[i].substring(1, s[i].length() - 1);
					else
						valueSet[i] = s[i];
				}
			}
			else
				valueSet = null;
		}
		else
			valueSet = null;
	}
	
	public void setDescription(String value)
	{
		this.description = value;
	}

	public void setExplain(String value)
	{
		this.explain = value;
	}
}
