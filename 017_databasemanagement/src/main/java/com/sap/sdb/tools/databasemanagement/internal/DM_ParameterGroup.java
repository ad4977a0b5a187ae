/*
 * Represents one named parameter group, or, with the ID "ALL", the union of the groups.
 * getParameters filters the database's parameter collection by group ID on every call rather than
 * keeping its own list. For a single group, refresh reads tab-separated lines from a command and
 * writes the value and group ID into the matching parameter objects. For "ALL" it refreshes
 * GENERAL, EXTENDED and SUPPORT in turn without events.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterGroup;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamExtGetAllCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class DM_ParameterGroup extends DM_DatabaseMonitorObject implements IDM_ParameterGroup
{
	private String groupID;
	/**
	 * Stays true until a refresh finishes without an exception.
	 */
	private boolean empty = true;
	
	public DM_ParameterGroup(IDM_Database database, String groupID)
	{
		super(database);
		this.groupID = groupID;
	}
	
	public String getGroupID()
	{
		return groupID;
	}
	
	public boolean isEmpty()
	{
		return empty;
	}

	public Collection getParameters()
	{
		Vector v = new Vector();
		IDM_Parameter parameter;

		for (Iterator i = database.getParameters().values().iterator(); i.hasNext();)
		{
			parameter = (IDM_Parameter)i.next();
			// Parameters with a null group ID are never included, even for "ALL"; the check also
			// requires this group's groupID to be non-null.
			if (parameter.getGroupID() != null && (parameter.getGroupID().equals(groupID) || groupID.equals("ALL")))
				v.add(parameter);
		}
		
		return v;
	}
	
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_PARAMETERGROUP_REFRESHED;
	}

	public synchronized void refresh(boolean event) throws DM_Exception
	{
		DM_Logging.logAction("ParameterGroup.refresh() " + getGroupID());
		
		if (groupID.equals("ALL"))
		{
			// The sub-refreshes pass false, so only the super.refresh below can raise an event; an
			// exception from any of them skips the rest and leaves empty unchanged.
			database.getParameters().getParameterGroup("GENERAL").refresh(false);
			database.getParameters().getParameterGroup("EXTENDED").refresh(false);
			database.getParameters().getParameterGroup("SUPPORT").refresh(false);
			empty = false;
			super.refresh(event);
			return;
		}
		
		try
		{
			DM_ParamExtGetAllCommand command = new DM_ParamExtGetAllCommand(database, groupID);
			
			command.execute();
			String line;
			
			while ((line = command.getResult().readLine()) != null)
			{
				// read record and split it at tab into fields
				String[] s = line.split("\t");
				
				// Lines with fewer than three fields are skipped. Field 0 is the name and field 2
				// the value, and field 1 is ignored; for example, "NAME\tX\t42" sets NAME's value
				// to 42.
				if (s.length > 2)
				{
					// The result is cast to DM_Parameter to reach its setters.
					DM_Parameter parameter = (DM_Parameter)database.getParameters().getParameter(s[0].trim());
					
					parameter.setValue(s[2].trim());
					parameter.setGroupID(groupID);
				}
			}
			empty = false;
		}
		finally
		{
			super.refresh(event);
		}
	}
}
