package com.sap.sdb.tools.dbm.jobs;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_DatabaseObject;
import com.sap.sdb.tools.dbm.DBMPlugin;
import com.sap.sdb.tools.dbm.Logger;
import com.sap.sdb.tools.dbm.debug.Debug;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Base class for all database jobs.
 *
 */
public abstract class DBMJob extends Job {

	protected IDM_Database dmDatabase = null;
	/**
	 * Callers can read this after the job finishes. It is reset at the start of every run.
	 */
	protected IStatus status = Status.OK_STATUS;

	/**
	 * Constructor
	 * @param dmDatabaseObject IDM_DatabaseObject instance
	 * @param text Job name
	 */
	public DBMJob(IDM_DatabaseObject dmDatabaseObject, String text) {
		// The job is bound to the database that owns the object, not to the object itself.
		this(dmDatabaseObject.getDatabase(), text);
	}
	
	/**
	 * Constructor
	 * @param dmDatabase IDM_Database instance
	 * @param text Job name
	 */
	public DBMJob(IDM_Database dmDatabase, String text) {
		// The job name is the label, a space, then the text. For example, label "DB1" and text
		// "Add volume 'V1'" give "DB1 Add volume 'V1'".
		super(dmDatabase.getLabel()+" "+text);
		this.dmDatabase = dmDatabase;
		// Jobs with this rule on an equal database never run at the same time.
		setRule(new DBMJobSchedulingRule(dmDatabase));
	}
	
	/**
	 * Returns the database for the job.
	 * @return IDM_Database instance
	 */
	public IDM_Database getDMDatabase() {
		return dmDatabase;
	}
	
	/**
	 * Returns the job status.
	 * @return Status instance
	 */
	public IStatus getStatus() {
		return status;
	}
	
	/**
	 * Runs the job on the database.
	 * @param dmDatabase IDM_Database instance 
     * @param monitor a monitor which should be used for progress reporting and to detect cancellation of the job implementation.
	 * @throws DM_Exception
	 */
	protected abstract void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception;

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (Debug.DEBUG) Debug.debug("DBMJob.run(): "+getName());
		// The reset keeps a rescheduled job from reporting the error of its previous run.
		status = Status.OK_STATUS;
		
		try {
			run(dmDatabase, monitor);
		} catch (DM_Exception ex) {
			Logger.log(ex);
			// The DM error code becomes the status code. Only DM_Exception is turned into a
			// status; other exceptions propagate to the job framework.
			status = new Status(
				Status.ERROR,
				DBMPlugin.PLUGIN_ID,
				ex.getErrorCode(),
				ex.getMessage(),
				ex); 
			return status;
		}
		
		if (Debug.DEBUG) Debug.debug("DBMJob.run(): "+getName()+" - finished");
		
		return status;
	}
}
