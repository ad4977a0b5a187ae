/*
 * Deletes one volume as a DBMJob, then reloads that database's volume list for the volume's type
 * so the list matches the server. The inherited scheduling rule serializes it with other DBMJobs
 * on the same database.
 */
package com.sap.sdb.tools.dbm.jobs;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Volume;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Job to delete a volume.
 *
 */
public class DeleteVolumeJob extends DBMJob {
	
	private IDM_Volume dmVolume = null;
	
	/**
	 * Constructor
	 * @param dmVolume IDM_Volume instance
	 */
	public DeleteVolumeJob(IDM_Volume dmVolume) {
		super(dmVolume.getDatabase(), "Delete volume '"+dmVolume.getName()+"'");
		this.dmVolume = dmVolume;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.dbm.jobs.DBMJob#run(com.sap.sdb.tools.databasemanagement.IDM_Database, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		// The delete runs first; if it throws, the refresh is skipped and the base run reports an
		// error status.
		dmVolume.delete();
		
        // refresh volume list
		dmDatabase.getVolumes(dmVolume.getType()).refresh(true);
	}

}
