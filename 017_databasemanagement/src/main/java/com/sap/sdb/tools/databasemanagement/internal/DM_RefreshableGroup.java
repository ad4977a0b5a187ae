/*
 * Gathers refreshable objects under a name so they can be refreshed together, optionally within
 * one database connection. refresh connects only when connectDB is set and the database is online
 * and not full. It then refreshes each member in insertion order. After that it releases the
 * connection and runs the inherited refresh, even if a member throws.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;
import com.sap.sdb.tools.databasemanagement.IDM_Refreshable;
import com.sap.sdb.tools.databasemanagement.IDM_RefreshableGroup;
import com.sap.sdb.tools.databasemanagement.internal.events.DM_EventManager;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class DM_RefreshableGroup extends DM_DatabaseMonitorObject
									implements IDM_RefreshableGroup, IDM_MonitorObject
{
	


	private String					name;
	private int						eventType;
	private Vector<IDM_Refreshable>	refreshables;
	private boolean					connectDB = false;



	public DM_RefreshableGroup(IDM_Database database, String name)
	{
		super(database);
		this.name = name;
		// Each group draws its own event type at construction, and getEventType reports it.
		eventType = DM_EventManager.getNextEventType();
		refreshables = new Vector<IDM_Refreshable>();
	}


	public void addRefreshable(IDM_Refreshable refreshable)
	{
		// Duplicates, judged by equals, are ignored, so a member is refreshed once per pass.
		if (!refreshables.contains(refreshable))
		{
			refreshables.add(refreshable);
		}
	}


	public void removeRefreshable(IDM_Refreshable refreshable)
	{
		refreshables.remove(refreshable);
	}


	public Collection getRefreshables()
	{
		// Returns the backing Vector itself, so changes made through it change the group.
		return refreshables;
	}


	public boolean getConnectDB()
	{
		return connectDB;
	}


	public void setConnectDB(boolean b)
	{
		connectDB = b;
	}


	@Override
	public int getEventType()
	{
		return eventType;
	}


	@Override
	public synchronized void refresh(boolean clear) throws DM_Exception
	{
		DM_Logging.logAction("RefreshableGroup.refresh() " + getName());

		boolean releaseDB = false;

		try
		{
			if ((connectDB == true) && database.getState().isOnlineAndNotFull())
			{
				database.connectDB();
				releaseDB = true;
			}

			for (Iterator i = refreshables.iterator(); i.hasNext(); )
			{
				IDM_Refreshable refreshable = (IDM_Refreshable) i.next();
				// Members are always refreshed with false; the clear flag goes only to the
				// inherited refresh.
				refreshable.refresh(false);
			}
		}
		finally
		{
			if (releaseDB)
			{
				database.releaseDB();
			}

			super.refresh(clear);
		}
	}


	@Override
	public String getKey()
	{
		return name;
	}


	public String getName()
	{
		return name;
	}


}
