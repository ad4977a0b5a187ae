/*
 * Supplies the text, icon and background color for each cell of a task table whose rows are
 * IDM_Task objects, with columns addressed by the COL_ constants. getColumnText maps most columns
 * straight to one task value. The state column has no text and shows only an icon, chosen from the
 * canceled flag and then from markers in the state description. getBackground tints every other
 * column using the same marker order as that icon choice. getColumnDate gives the raw logon Date
 * behind the formatted logon text, and elements that are not tasks get null from every method.
 */
package com.sap.sdb.tools.ui.dbm.model;

import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.ResourcesPlugin;

import java.util.Date;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class TaskManagerLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * Column indexes used by all methods here; they must match the column order of the table that
	 * uses this provider.
	 */
	public static final int COL_STATE = 0;
	public static final int COL_TASK_ID = 1;
	public static final int COL_THREAD_ID = 2;
	public static final int COL_TASK_TYPE = 3;
	public static final int COL_CANCELD = 4;
	public static final int COL_TASK_STATUS = 5;
	public static final int COL_DESCRIPTION = 6;
	public static final int COL_WAIT_FOR_TASK = 7;
	public static final int COL_WAIT_FOR_TREE_LOCK = 8;
	public static final int COL_APPL_PID = 9;
	public static final int COL_APPL_SERVER = 10;
	public static final int COL_LOGON_DATE = 11;
	public static final int COL_SESSION_TIMEOUT = 12;
	public static final int COL_LOCK_TIMEOUT = 13;
	public static final int COL_LOCK_MODE = 14;
	public static final int COL_LOCK_STATUS = 15;
	public static final int COL_LOCK_REQUEST_MODE = 16;
	public static final int COL_LOCK_REQUEST_STATUS = 17;
	public static final int COL_SESSION_ID = 18;

	/**
	 * Searched for as substrings of the upper-cased state description, so they must stay upper
	 * case; STATE_RUNNING is instead compared to the whole description, ignoring case.
	 */
	private static final String STATE_VWAIT = "VWAIT";
	private static final String STATE_LOG_FULL = "LOG FULL";
	private static final String STATE_DB_FULL = "DB FULL";
	private static final String STATE_LOGQ_FULL = "LOGQ FULL";
	private static final String STATE_RUNNING = "RUNNING";

	/**
	 * Shown in the description column in place of the extended state for the task's own running
	 * session.
	 */
	private static final String NAME_TASK_MANAGER = "Task Manager";

	/**
	 * COLOR_WARN_1 tints LOG FULL and DB FULL rows, COLOR_WARN_2 tints VWAIT and LOGQ FULL rows;
	 * getBackground turns them into Color objects through ResourcesPlugin.getColors.
	 */
	public static final RGB COLOR_WARN_1 = new RGB(251, 145, 145);
	public static final RGB COLOR_WARN_2 = new RGB(255, 253, 191);

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		if (element instanceof IDM_Task) {
			IDM_Task task = (IDM_Task) element;
			switch (columnIndex) {
			case COL_STATE:
				// Upper-casing makes the marker search ignore case, so "Vwait" becomes "VWAIT" and
				// matches; getValue must not return null here, or toUpperCase throws.
				String stateDescription = task.getValue(IDM_Task.DM_TASK_VALUE.STATEDESC).toUpperCase();
				// Only one icon is shown, so check order decides: a canceled task always gets the
				// canceled icon whatever its state. Markers are matched anywhere in the
				// description, as in getBackground.
				if (task.getCanceled().value()) {
					image = ResourceImages.getImage("obj16/canceled");
				} else if (stateDescription.indexOf(STATE_VWAIT) >= 0) {
					image = ResourceImages.getImage("obj16/warning2");
				} else if (stateDescription.indexOf(STATE_LOG_FULL) >= 0) {
					image = ResourceImages.getImage("obj16/warning3");
				} else if (stateDescription.indexOf(STATE_DB_FULL) >= 0) {
					image = ResourceImages.getImage("obj16/warning3");
				} else if (stateDescription.indexOf(STATE_LOGQ_FULL) >= 0) {
					image = ResourceImages.getImage("obj16/warning2");
				}
				break;
			}
		}
		// Non-task elements and every column other than COL_STATE get no icon.
		return image;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof IDM_Task) {
			IDM_Task task = (IDM_Task) element;
			switch (columnIndex) {
			case COL_STATE:
				// The state column is icon-only, so breaking here ends at the null return.
				break;
			case COL_TASK_ID:
				return task.getValue(IDM_Task.DM_TASK_VALUE.DBPID);
			case COL_THREAD_ID:
				return task.getValue(IDM_Task.DM_TASK_VALUE.OSPID);
			case COL_TASK_TYPE:
				return task.getValue(IDM_Task.DM_TASK_VALUE.TASKTYPE);
			case COL_CANCELD:
				if (task.getCanceled().value()) {
					return task.getCanceled().getText(1);
				}
				// A task that is not canceled falls through to null, leaving the cell empty.
				break;
			case COL_TASK_STATUS:
				return task.getValue(IDM_Task.DM_TASK_VALUE.STATEDESC);
			case COL_DESCRIPTION:
				// equalsIgnoreCase compares the whole description, so "running" matches but a
				// longer description that only contains RUNNING does not and shows the extended
				// state.
				if (task.getOwn().value() && task.getValue(IDM_Task.DM_TASK_VALUE.STATEDESC).equalsIgnoreCase(STATE_RUNNING)) {
					return NAME_TASK_MANAGER;
				} else {
					return task.getValue(IDM_Task.DM_TASK_VALUE.EXTENDEDTASKSTATE);
				}
			case COL_WAIT_FOR_TASK:
				return task.getValue(IDM_Task.DM_TASK_VALUE.WAITING4TASK);
			case COL_WAIT_FOR_TREE_LOCK:
				return task.getValue(IDM_Task.DM_TASK_VALUE.WAITING4ROOT);
			case COL_APPL_PID:
				return task.getValue(IDM_Task.DM_TASK_VALUE.APPID);
			case COL_APPL_SERVER:
				return task.getValue(IDM_Task.DM_TASK_VALUE.APPLNODEID);
			case COL_LOGON_DATE:
				// Only the display text is returned here; getColumnDate returns the underlying
				// Date for this same column.
				return task.getLogonDate().getText();
			case COL_SESSION_TIMEOUT:
				return task.getValue(IDM_Task.DM_TASK_VALUE.TIMEOUT);
			case COL_LOCK_TIMEOUT:
				return task.getValue(IDM_Task.DM_TASK_VALUE.REQTIMEOUT);
			case COL_LOCK_MODE:
				return task.getValue(IDM_Task.DM_TASK_VALUE.LOCKMODE);
			case COL_LOCK_STATUS:
				return task.getValue(IDM_Task.DM_TASK_VALUE.LOCKSTATE);
			case COL_LOCK_REQUEST_MODE:
				return task.getValue(IDM_Task.DM_TASK_VALUE.REQMODE);
			case COL_LOCK_REQUEST_STATUS:
				return task.getValue(IDM_Task.DM_TASK_VALUE.REQSTATE);
			case COL_SESSION_ID:
				return task.getValue(IDM_Task.DM_TASK_VALUE.SESSION);
			}
		}
		return null;
	}

	/**
	 * Returns the Date behind the logon-date column for callers that need the value rather than
	 * its text; any other column or element gives null.
	 */
	public Date getColumnDate(Object element, int columnIndex) {
		if (element instanceof IDM_Task) {
			IDM_Task task = (IDM_Task) element;
			switch (columnIndex) {
			case TaskManagerLabelProvider.COL_LOGON_DATE:
				return task.getLogonDate().getValue();
			}
		}
		return null;
	}

	@Override
	public Color getBackground(Object element, int columnIndex) {
		// The state column keeps the default background, so only the text columns are tinted.
		if (columnIndex == COL_STATE) {
			return null;
		}
		if (element instanceof IDM_Task) {
			IDM_Task task = (IDM_Task) element;
			String stateDescription = task.getValue(IDM_Task.DM_TASK_VALUE.STATEDESC).toUpperCase();
			// The first matching marker wins, in the same order as getColumnImage; for example
			// "LOG FULL" gives COLOR_WARN_1 here and a warning3 icon there. The canceled check
			// applies only to the icon, so a canceled task is still tinted.
			if (stateDescription.indexOf(STATE_VWAIT) >= 0) {
				return ResourcesPlugin.getColors().getColor(COLOR_WARN_2);
			} else if (stateDescription.indexOf(STATE_LOG_FULL) >= 0) {
				return ResourcesPlugin.getColors().getColor(COLOR_WARN_1);
			} else if (stateDescription.indexOf(STATE_DB_FULL) >= 0) {
				return ResourcesPlugin.getColors().getColor(COLOR_WARN_1);
			} else if (stateDescription.indexOf(STATE_LOGQ_FULL) >= 0) {
				return ResourcesPlugin.getColors().getColor(COLOR_WARN_2);
			}
		}
		return null;
	}

	@Override
	public Color getForeground(Object element, int columnIndex) {
		// Text color is never changed.
		return null;
	}

}
