/*
 * Map-shaped counterpart of DM_DatabaseMonitorObject, with the same refresh timing and reference
 * counting plus a broadcastEvent flag. refresh() records the time and raises the event type from
 * getEventType, while refresh(false) only records the time.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObjectMap;
import com.sap.sdb.tools.databasemanagement.IDM_Monitor;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;

import java.util.Collection;

public abstract class
	DM_DatabaseMonitorObjectMap
extends
	DM_DatabaseObjectMap
implements
	IDM_DatabaseObjectMap,
	IDM_MonitorObject
{
	private int			interval;
	private long			lastRefresh;
	private int			referenceCount;
	/**
	 * Starts true; it is only stored and read here, and refresh does not consult it.
	 */
	private boolean			broadcastEvent;

	public
		DM_DatabaseMonitorObjectMap(
			IDM_Database		database)
	{
		this(database, IDM_Monitor.DM_MONITOR_OBJECT_DEFAULT_REFRESH_INTERVAL);
	}

	public
		DM_DatabaseMonitorObjectMap(
			IDM_Database		database,
			int				interval)
	{
		super(database);
		this.interval = interval;
		lastRefresh = 0;
		referenceCount = 0;
		broadcastEvent = true;
	}

	public final void
		refresh()
	throws
		DM_Exception
	{
		refresh(true);
	}

	public Collection
		getDependentMonitorObjects()
	{
		return null;
	}

	public int
		getInterval()
	{
		return interval;
	}

	public void
		setInterval(
			int		interval)
	{
		this.interval = interval;
	}

	public boolean
		isBroadcastEvent()
	{
		return broadcastEvent;
	}

	public void
		setBroadcastEvent(
			boolean		value)
	{
		broadcastEvent = value;
	}

	public boolean
		mustRefresh()
	{
		// Until the first refresh lastRefresh is 0, so this is true. Afterwards it turns true once
		// more than interval milliseconds have passed.
		return System.currentTimeMillis() - lastRefresh > interval;
	}

	public synchronized void
		refresh(
			boolean		event)
	throws
		DM_Exception
	{
		// The timestamp is taken even when no event is raised, so a silent refresh still postpones
		// the next mustRefresh.
		lastRefresh = System.currentTimeMillis();
		if(event) {
			database.getEventManager().raiseEvent(this, getEventType());
		}
	}

	public void
		addReference()
	{
		referenceCount++;
	}

	public void
		removeReference()
	{
		// Guarded so extra removals leave the count at zero instead of negative.
		if(referenceCount > 0) {
			referenceCount--;
		}
	}

	public int
		getReferenceCount()
	{
		return referenceCount;
	}

	public boolean
		isRefreshed()
	{
		return lastRefresh != 0L;
	}
}
