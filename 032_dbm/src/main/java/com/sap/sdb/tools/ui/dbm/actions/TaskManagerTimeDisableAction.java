/*
 * Turns off time measurement for a task manager's database by scheduling a DBMJob that calls
 * setTimeMeasurement(false). The task manager is fixed at construction and supplies both the
 * database given to the job and the target of the call.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.dbm.jobs.DBMJob;

import org.eclipse.core.runtime.IProgressMonitor;

public class TaskManagerTimeDisableAction {

	private IDM_TaskManager dmTaskManager;

	public TaskManagerTimeDisableAction(IDM_TaskManager dmTaskManager) {
		this.dmTaskManager = dmTaskManager;
	}

	public void run() {

		DBMJob job = new DBMJob(dmTaskManager.getDatabase(), "Task Manager Disabling Time Measurement") {
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				dmTaskManager.setTimeMeasurement(false);
			}
		};

		job.schedule();

	}

}
