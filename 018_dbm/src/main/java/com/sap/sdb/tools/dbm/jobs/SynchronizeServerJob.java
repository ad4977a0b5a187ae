/*
 * Reloads the database list of one server as a plain Eclipse Job rather than a DBMJob. It sets no
 * scheduling rule, so it is not serialized with database jobs. A failed refresh is logged and
 * returned as an error status carrying the exception's error code.
 */
package com.sap.sdb.tools.dbm.jobs;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Server;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job to synchronize the server databases.
 *
 */
public class SynchronizeServerJob extends Job {

	protected IDM_Server dmServer = null;
	
	/**
	 * Constructor
	 * @param dmServer IDM_Server instance
	 */
	public SynchronizeServerJob(IDM_Server dmServer) {
		super("Synchronizing server "+dmServer.getName());
		this.dmServer = dmServer;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Unlike DBMJob, this job keeps no status field; the outcome exists only as the returned
		// IStatus.
		try {
			// refresh the database list
			dmServer.getEnumDatabases().refresh(false);
		} catch (DM_Exception ex) {
			Logger.log(ex);
			return new Status(
					Status.ERROR,
					DBMPlugin.PLUGIN_ID,
					ex.getErrorCode(),
					ex.getMessage(),
					ex); 
		}
		return Status.OK_STATUS;
	}
}
