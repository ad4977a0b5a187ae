/*
 * Base for monitored per-database values. It tracks when each was last refreshed, how often it
 * should be refreshed and how many users hold it. The event raised on refresh comes from
 * getEventType.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Monitor;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;

import java.util.Collection;

public abstract class
	DM_DatabaseMonitorObject
	extends DM_DatabaseObject
	implements IDM_MonitorObject {

	private int			interval;
	/**
	 * Zero means never refreshed; isRefreshed and the first mustRefresh both depend on it.
	 */
	private long			lastRefresh;
	private int			referenceCount;

	public DM_DatabaseMonitorObject(IDM_Database database) {
		this(database, IDM_Monitor.DM_MONITOR_OBJECT_DEFAULT_REFRESH_INTERVAL);
	}

	public DM_DatabaseMonitorObject(IDM_Database database, int interval) {
		super(database);
		this.interval = interval;
		lastRefresh = 0L;
		referenceCount = 0;
	}

	public Collection getDependentMonitorObjects() {
		return null;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Elapsed milliseconds must exceed interval: with interval 5000 and a refresh at time t, this
	 * is false at t+5000 and true at t+5001.
	 */
	public boolean mustRefresh() {
		return System.currentTimeMillis() - lastRefresh > interval;
	}

	public synchronized void refresh(boolean event) throws DM_Exception {
		lastRefresh = System.currentTimeMillis();
		if (event)
			database.getEventManager().raiseEvent(this, getEventType());
	}

	public void addReference() {
		referenceCount++;
	}

	public void removeReference() {
		// Extra removals leave the count at zero instead of going negative.
		if (referenceCount > 0)
			referenceCount--;
	}

	public int getReferenceCount() {
		return referenceCount;
	}

	public boolean isRefreshed() {
		return lastRefresh != 0L;
	}

}
