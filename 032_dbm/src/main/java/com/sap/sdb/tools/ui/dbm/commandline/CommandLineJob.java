/*
 * Runs one prepared database-management command as a DBM job against the given database.
 */
package com.sap.sdb.tools.ui.dbm.commandline;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Command;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.dbm.jobs.DBMJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CommandLineJob extends DBMJob {
	protected IDM_Command dmCommand;

	public CommandLineJob(IDM_Database dmDatabase, IDM_Command dmCommand, String name) {
		super(dmDatabase, name);
		this.dmCommand = dmCommand;
	}

	public IDM_Command getDMCommand() {
		return dmCommand;
	}

	protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
		dmCommand.execute();
	}

	/**
	 * A DM_Exception is not propagated: its code and message go into an error status stored in the
	 * inherited status field, and the method returns OK_STATUS either way.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		try {
			run(dmDatabase, monitor);
		} catch (DM_Exception e) {
			status = new Status(IStatus.ERROR, "com.sap.sdb.tools.dbm", e.getErrorCode(), e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}
}
