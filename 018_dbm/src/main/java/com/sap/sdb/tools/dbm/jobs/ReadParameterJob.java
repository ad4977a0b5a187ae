/*
 * Reloads one database parameter as a DBMJob. The job is named after the database and the
 * parameter, and it never runs together with another DBMJob on the same database.
 */
package com.sap.sdb.tools.dbm.jobs;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Parameter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Job to read database parameters.
 *
 */
public class ReadParameterJob extends DBMJob {
	
	private IDM_Parameter dmParameter = null;
	
	/**
	 * Constructor
	 * @param dmParameter IDM_Parameter instance
	 */
	public ReadParameterJob(IDM_Parameter dmParameter) {
		super(dmParameter.getDatabase(), "Read parameter '"+dmParameter.getName()+"'");
		this.dmParameter = dmParameter;
	}

	/* (non-Javadoc)
	 * @see com.sap.sdb.tools.dbm.jobs.DBMJob#run(com.sap.sdb.tools.databasemanagement.IDM_Database, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		// Any DM_Exception from this reload goes to the base run, which logs it and stores and
		// returns an error status.
		dmParameter.refresh(true, true);
	}

}
