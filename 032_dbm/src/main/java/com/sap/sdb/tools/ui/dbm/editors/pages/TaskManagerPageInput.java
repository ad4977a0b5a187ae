/*
 * Value holder passed as viewer input on the task manager page: what to list (tasks or threads),
 * the task manager to read from, and a task type. All three are set only in the constructor, and
 * PlatformObject supplies adapter lookup.
 */
package com.sap.sdb.tools.ui.dbm.editors.pages;

import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.databasemanagement.IDM_TaskManager;

import org.eclipse.core.runtime.PlatformObject;

public class TaskManagerPageInput extends PlatformObject {
	public enum TYPE {
		TASKS, THREADS
	}

	private TYPE type = null;
	private IDM_TaskManager dmTaskManager = null;
	private IDM_Task.DM_TASK_TYPE dmTaskType = null;

	public TaskManagerPageInput(TYPE type, IDM_TaskManager dmTaskManager) {
		// Defaults the task type to ACTIVE, which is the value the threads section gets.
		this(type, dmTaskManager, IDM_Task.DM_TASK_TYPE.ACTIVE);
	}

	public TaskManagerPageInput(TYPE type, IDM_TaskManager dmTaskManager, IDM_Task.DM_TASK_TYPE dmTaskType) {
		this.type = type;
		this.dmTaskManager = dmTaskManager;
		this.dmTaskType = dmTaskType;
	}

	public TYPE getType() {
		return type;
	}

	public IDM_TaskManager getDMTaskManager() {
		return dmTaskManager;
	}

	public IDM_Task.DM_TASK_TYPE getDMTaskType() {
		return dmTaskType;
	}

}
