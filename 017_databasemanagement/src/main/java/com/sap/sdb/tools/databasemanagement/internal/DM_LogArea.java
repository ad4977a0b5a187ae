/*
 * Groups the monitors for the database log: autolog, settings, usage and activity are built on
 * first request, and the log volumes come from the database itself. refresh opens a database
 * connection when the state is online and not full, then refreshes each child without events and
 * ends with the volumes and their I/O figures. The connection is released and this object's own
 * refresh event is raised in a finally block, so both happen even when a child refresh throws.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_LogArea;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaActivity;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaAutolog;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaSettings;
import com.sap.sdb.tools.databasemanagement.IDM_LogAreaUsage;
import com.sap.sdb.tools.databasemanagement.IDM_LogVolumes;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.Collection;
import java.util.Vector;

/**
 * Monitored object containing the log area.
 */
public class DM_LogArea extends DM_DatabaseMonitorObject implements IDM_LogArea{

	/**
	 * Each child monitor is created on its first getter call and then reused, always bound to the
	 * same database.
	 */
	private IDM_LogAreaAutolog autolog = null;
	private IDM_LogAreaSettings settings = null;
	private IDM_LogAreaUsage usage = null;
	private IDM_LogAreaActivity activity = null;

	/**
	 * Constructor.
	 */
	public DM_LogArea(IDM_Database database){
		super(database);
	}

	/**
	 * @see com.sap.sdb.tools.databasemanagement.IDM_MonitorObject#getDependentMonitorObjects()
	 */
	public Collection getDependentMonitorObjects() {
		Vector<IDM_MonitorObject> v = new Vector<>(2);
		
		// The database state and the log volumes are what this monitor depends on.
		v.add(database.getState());
		v.add(database.getLogVolumes());

		return v;
	}

	/**
	 * @see com.sap.sdb.tools.databasemanagement.IDM_MonitorObject#getEventType()
	 */
	public int getEventType() {
		return IDM_Event.DM_EVENT_LOGAREA_REFRESHED;
	}

	/**
	 * Refresh this monitor object.
	 * 
	 * @param raiseEvent true, if you want to send out event
	 */
	synchronized public void refresh(boolean raiseEvent)
		throws DM_Exception {

		DM_Logging.logAction("LogArea.refresh()");
		// Set only when this call opened the connection, so the finally block releases just what
		// it acquired.
		boolean releaseDB = false;

		try {
			// The children are still refreshed when the database is offline or full; each child
			// decides for itself what it can read then.
			if(database.getState().isOnlineAndNotFull()){
				database.connectDB();
				releaseDB = true;
			}
			
			// Passing false suppresses the child events, so only the single event from
			// super.refresh below is raised.
			getLogAreaAutolog().refresh(false);
			getLogAreaSettings().refresh(false);
			getLogAreaUsage().refresh(false);
			getLogAreaActivity().refresh(false);
			getVolumes().refresh(false);
			// The I/O figures have their own refresh call, separate from the volume refresh on the
			// line before.
			getVolumes().refreshIO();
		}
		finally {
			// Release comes before super.refresh, so the connection is already given back when the
			// event goes out.
			if (releaseDB) database.releaseDB();
			super.refresh(raiseEvent);
		}
	}

	/**
	 * Get the autolog settings.
	 * 
	 * @return log autolog
	 */
	public IDM_LogAreaAutolog getLogAreaAutolog(){
		if(autolog == null)
			autolog = new DM_LogAreaAutolog(database);
		return autolog;
	}
	
	/**
	 * Get the settings.
	 * 
	 * @return log settings
	 */
	public IDM_LogAreaSettings getLogAreaSettings(){
		if(settings == null)
			settings = new DM_LogAreaSettings(database);
		return settings;
	}
	
	/**
	 * Get the usage.
	 * 
	 * @return log usage
	 */
	public IDM_LogAreaUsage getLogAreaUsage(){
		if(usage == null)
			usage = new DM_LogAreaUsage(database);
		return usage;
	}
	
	/**
	 * Get the log activity.
	 * 
	 * @return log activity
	 */
	public IDM_LogAreaActivity getLogAreaActivity(){
		if(activity == null)
			activity = new DM_LogAreaActivity(database);
		return activity;
	}
	
	/**
	 * Get the log volume collection.
	 * 
	 * @return log volumes
	 */
	public IDM_LogVolumes getVolumes(){
		// Not cached here, so this is the same instance that getDependentMonitorObjects lists.
		return database.getLogVolumes();
	}
}
