/*
 * Saves one volume as a DBMJob. The base class names the job after the database label plus the
 * volume name, and its per-database scheduling rule keeps it from overlapping another DBMJob on
 * that database.
 */
package com.sap.sdb.tools.dbm.jobs;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;

import org.eclipse.core.runtime.IProgressMonitor;

/** 
 * Job to add a volume.
 *
 */
public class AddVolumeJob extends DBMJob {
	
	private IDM_Volume dmVolume = null;
	
	/**
	 * Constructor
	 * @param dmVolume IDM_Volume instance
	 */
	public AddVolumeJob(IDM_Volume dmVolume) {
		super(dmVolume.getDatabase(), "Add volume '"+dmVolume.getName()+"'");
		this.dmVolume = dmVolume;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.dbm.jobs.DBMJob#run(com.sap.sdb.tools.databasemanagement.IDM_Database, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		// A DM_Exception from the save goes to the base run, which logs it and returns an error
		// status.
		dmVolume.save();
	}

}
