/*
 * Holds a named set of parameters, resolved once at construction from a list of names. refresh
 * re-reads full information for each parameter without per-parameter events. When there are two or
 * more parameters, it wraps the reads in one explicitly started session and aborts that session
 * afterwards. The superclass refresh runs last, even after a failure.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;
import com.sap.sdb.tools.databasemanagement.IDM_ParameterSet;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamAbortSessionCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_ParamStartSessionCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.ArrayList;
import java.util.Iterator;

public class DM_ParameterSet extends DM_DatabaseMonitorObject implements IDM_ParameterSet
{
	private String name;
	private ArrayList<IDM_Parameter> parameters;

	public DM_ParameterSet(IDM_Database database, String name, String[] names)
	{
		super(database);
		this.name = name;
		// Copies the returned collection, so the set's membership is fixed from here on.
		this.parameters = new ArrayList<IDM_Parameter>(database.getParameters().getParameters(names));
	}

	public String getName()
	{
		return name;
	}
	
	public int getEventType()
	{
		return IDM_Event.DM_EVENT_PARAMETERSET_REFRESHED;
	}

	public synchronized void refresh(boolean event) throws DM_Exception
	{
		DM_Logging.logAction("ParameterSet.refresh() " + getName());
		boolean paramSession = false;
		try
		{
			// A single parameter is read without a session; two or more share the one started
			// here.
			if (this.parameters.size() > 1)
			{
				DM_ParamStartSessionCommand command = new DM_ParamStartSessionCommand(database);
				
				command.execute();
				paramSession = true;
			}
			for (Iterator i = parameters.iterator(); i.hasNext(); )
			{
				IDM_Parameter parameter = (IDM_Parameter)i.next();			

				// Passes false so that no parameter raises its own event; the first failing read
				// ends the loop.
				parameter.refresh(true, false);
			}
		}
		finally
		{
			// The session is aborted rather than committed; if the start command threw,
			// paramSession is still false and no abort is sent.
			if (paramSession)
			{
				DM_ParamAbortSessionCommand command = new DM_ParamAbortSessionCommand(database);
				
				command.execute();
			}
			super.refresh(event);
		}
	}
	
	public ArrayList<IDM_Parameter> getParameters()
	{
		// Returns a copy, so callers cannot change the set's own list.
		return new ArrayList<IDM_Parameter>(parameters);
	}
}
