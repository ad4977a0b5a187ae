/*
 * Supplies cell text for a thread table whose rows are IDM_Thread objects, mapping each COL_ index
 * to one thread value. No icons or colors are set, and the state column, elements that are not
 * threads and unknown indexes get null text.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Thread;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class TaskManagerThreadsLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * Column indexes used by getColumnText; they must match the column order of the table that
	 * uses this provider.
	 */
	public static final int COL_STATE = 0;
	public static final int COL_THREAD_ID = 1;
	public static final int COL_THREAD_NAME = 2;
	public static final int COL_COMMANDS = 3;
	public static final int COL_DISPATCHES = 4;
	public static final int COL_ACTIVE_TASKS = 5;
	public static final int COL_TASKS = 6;
	public static final int COL_TASK_CLUSTER = 7;

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an icon.
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDM_Thread) {
			IDM_Thread thread = (IDM_Thread) element;
			switch (columnIndex) {
			case COL_STATE:
				// The state column carries no text; breaking here ends at the null return.
				break;
			case COL_THREAD_ID:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.OSPID);
			case COL_THREAD_NAME:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.THREADNAME);
			case COL_COMMANDS:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.COMMANDCNT);
			case COL_DISPATCHES:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.DISPATCHCNT);
			case COL_ACTIVE_TASKS:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.TASKS_ACTIVE);
			case COL_TASKS:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.TASKS_TOTAL);
			case COL_TASK_CLUSTER:
				return thread.getValue(IDM_Thread.DM_THREAD_VALUE.TASKCLUSTER);
			}
		}
		// Reached for elements that are not threads, the state column and any index outside 0 to
		// 7.
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// Backgrounds and foregrounds are left at the table defaults.
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

}
