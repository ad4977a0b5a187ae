/*
 * A JFace Action that turns on time measurement for a task manager by scheduling a DBMJob that
 * calls setTimeMeasurement(true). The task manager, given at construction, supplies both the job's
 * database and the object switched, and each run schedules a new job.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;
import com.sap.sdb.tools.dbm.jobs.DBMJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;

public class TaskManagerTimeEnableAction extends Action {

	private IDM_TaskManager dmTaskManager;

	public TaskManagerTimeEnableAction(IDM_TaskManager dmTaskManager) {
		this.dmTaskManager = dmTaskManager;
	}

	public void run() {

		DBMJob job = new DBMJob(dmTaskManager.getDatabase(), "Task Manager Enabling Time Measurement") {
			protected void run(IDM_Database dmDatabase, IProgressMonitor monitor) throws DM_Exception {
				dmTaskManager.setTimeMeasurement(true);
			}
		};

		job.schedule();

	}

}
