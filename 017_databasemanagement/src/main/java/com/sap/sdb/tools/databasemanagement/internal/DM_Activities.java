/*
 * Groups five activity monitors (commands, I/O, lock, log, scan and sort) for one database and
 * refreshes them together. Each monitor is created lazily on first access and then reused. refresh
 * opens one database connection when the database is online and not full, refreshes four of the
 * monitors without firing their own events, releases the connection, and fires this object's
 * event. The scan-and-sort monitor is not refreshed here; its counters are copied into it when the
 * commands monitor refreshes.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Activities;
import com.sap.sdb.tools.databasemanagement.IDM_ActivityCommands;
import com.sap.sdb.tools.databasemanagement.IDM_ActivityIO;
import com.sap.sdb.tools.databasemanagement.IDM_ActivityLock;
import com.sap.sdb.tools.databasemanagement.IDM_ActivityLog;
import com.sap.sdb.tools.databasemanagement.IDM_ActivityScanSort;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

public class DM_Activities extends DM_DatabaseMonitorObject implements IDM_Activities {

    /**
     * All five start null and are only set by their getters, so code must read them through the
     * getters.
     */
    private IDM_ActivityCommands commands;
    private IDM_ActivityIO io;
    private IDM_ActivityLock lock;
    private IDM_ActivityLog log;
    private IDM_ActivityScanSort scanSort;

    public DM_Activities(IDM_Database database) {
	super(database);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#getEventType()
     */
    public int getEventType() {
	return IDM_Event.DM_EVENT_ACTIVITIES_REFRESHED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.internal.DM_DatabaseMonitorObject#refresh(boolean)
     */
    @Override
    public synchronized void refresh(boolean event) throws DM_Exception {

	DM_Logging.logAction("Activities.refresh()");

	boolean releaseDB = false;
	try {
	    // Outside the online-and-not-full state no connection is opened, and each child refresh
	    // resets its counters to zero.
	    if (database.getState().isOnlineAndNotFull()) {
		database.connectDB();
		releaseDB = true;
	    }

	    // Children get false so only the single event fired by super.refresh at the end reaches
	    // listeners. Refreshing commands also updates the scan-and-sort monitor.
	    getCommands().refresh(false);
	    getIO().refresh(false);
	    getLock().refresh(false);
	    getLog().refresh(false);
	} finally {
	    // The flag ensures the connection is released only when this call opened it, even if a
	    // child refresh throws.
	    if (releaseDB) {
		database.releaseDB();
	    }

	    // Runs inside finally, so the activities event fires after a failed refresh too.
	    super.refresh(event);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activities#getCommands()
     */
    public IDM_ActivityCommands getCommands() {
	if (commands == null) {
	    commands = new DM_ActivityCommands(database);
	}
	return commands;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activities#getIO()
     */
    public IDM_ActivityIO getIO() {
	if (io == null) {
	    io = new DM_ActivityIO(database);
	}
	return io;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activities#getLock()
     */
    public IDM_ActivityLock getLock() {
	if (lock == null) {
	    lock = new DM_ActivityLock(database);
	}
	return lock;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activities#getLog()
     */
    public IDM_ActivityLog getLog() {
	if (log == null) {
	    log = new DM_ActivityLog(database);
	}
	return log;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.sdb.tools.databasemanagement.IDM_Activities#getScanSort()
     */
    public IDM_ActivityScanSort getScanSort() {
	if (scanSort == null) {
	    scanSort = new DM_ActivityScanSort(database);
	}
	return scanSort;
    }

}
