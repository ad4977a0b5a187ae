/*
 * Tracks the data area of one database as a monitor object. A refresh reloads the area's usage
 * figures and the database's data volumes (their list, usage and I/O) inside a database connection
 * that is opened only while the database is online and not full. The usage object is created on
 * first use and kept, while the volumes object is fetched from the database on each call. The
 * state and data volumes objects are reported as the objects this one depends on.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_DataArea;
import com.sap.sdb.tools.databasemanagement.IDM_DataAreaUsage;
import com.sap.sdb.tools.databasemanagement.IDM_DataVolumes;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_MonitorObject;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;

import java.util.Collection;
import java.util.Vector;

/**
 * Provides information and status about the data area of the Database.
 */
public class DM_DataArea extends DM_DatabaseMonitorObject implements IDM_DataArea {

	private IDM_DataAreaUsage dataAreaUsage = null;
	
	public DM_DataArea(IDM_Database database) {
		super(database);
	}
	
	public Collection getDependentMonitorObjects() {
		Vector<IDM_MonitorObject> v = new Vector<IDM_MonitorObject>(2);
		v.add(database.getState());
		v.add(database.getDataVolumes());
		return v;
	}
	
	public int getEventType() {
		return IDM_Event.DM_EVENT_DATAAREA_REFRESHED;
	}
	
	/**
	 * Refresh the Object
	 * 
	 * @param event Refresh caused by an event
	 * @throws DM_Exception
	 */
	public synchronized void refresh(boolean event) throws DM_Exception {
		DM_Logging.logAction("DataArea.refresh()");
		// The connection is released only if this call opened it. The release and the superclass
		// refresh run in finally, so both happen even when a sub-refresh throws.
		boolean releaseDB = false;
		try {
			if (database.getState().isOnlineAndNotFull()) {
				database.connectDB();
				releaseDB = true;
			}
			
			getDataAreaUsage().refresh(false);
			getVolumes().refresh(false);
			getVolumes().refreshUsage();
			getVolumes().refreshIO();
		} finally {
			if(releaseDB) 
				database.releaseDB();
			
			super.refresh(event);
		}
	}

	/**
	 * DataArea usage of the data area
	 */
	public IDM_DataAreaUsage getDataAreaUsage() {
		// Created on first use and reused after that.
		if(dataAreaUsage == null) {
			dataAreaUsage = new DM_DataAreaUage(database);
		}
		return dataAreaUsage;
	}

	public IDM_DataVolumes getVolumes() {
		return database.getDataVolumes();
	}
}
