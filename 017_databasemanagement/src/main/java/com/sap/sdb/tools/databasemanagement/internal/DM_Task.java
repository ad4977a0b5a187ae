/*
 * Wraps one database task described by a positional row, where each DM_TASK_VALUE ordinal indexes
 * its column. The constructor derives the canceled flag and logon date from that row. cancel and
 * kill send console commands naming the task ID. refreshDetails selects the task's row from
 * SYSMON_TASK_DETAIL with one column per DM_TASK_DETAIL constant, in ordinal order, so getDetail
 * can index it by ordinal.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Task;
import com.sap.sdb.tools.databasemanagement.IDM_Version;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_DatabaseConsoleCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.sql.DM_Select;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;

import java.util.ArrayList;

public class DM_Task
		extends
			DM_DatabaseObject
		implements
			IDM_Task {

	/**
	 * A task whose CANCEL_FLAG column equals this text is marked canceled when constructed.
	 */
	private static final String											CANCEL_FLAG			= "!";

	private static final String											TASK_TYPE_USER		= "USER";
	private static final String											TASK_TYPE_AUTO		= "AUTO";
	private static final String											TASK_TYPE_BUP		= "BUP";

	private static final String											CONSOLE_CMD_CANCEL	= "CANCEL";
	private static final String											CONSOLE_CMD_KILL	= "KILL";

	/**
	 * data is indexed by DM_TASK_VALUE ordinal and details by DM_TASK_DETAIL ordinal; details is
	 * empty until refreshDetails finds a row.
	 */
	private int															taskID;
	private ArrayList<String>											data;
	private ArrayList<String>											details;

	private IDM_BooleanValue											canceled			= new DM_BooleanValue(false);
	private IDM_DateValue												logonDate			= new DM_DateValue();
	/**
	 * Not derived from the row; it stays false until setOwn is called.
	 */
	private IDM_BooleanValue											own					= new DM_BooleanValue(false);

	public DM_Task(IDM_Database database, int taskID, ArrayList<String> data) {
		super(database);
		this.taskID = taskID;
		this.data = data;
		this.details = new ArrayList<String>();

		/*
		 * Create some additional values
		 */
		if (getValue(IDM_Task.DM_TASK_VALUE.CANCEL_FLAG).equals(CANCEL_FLAG))
			canceled.setValue(true);
		// Built from the CONNECTDATE text followed by the CONNECTTIME text, parsed with the
		// YYYYMMDDHHHHMMSS format.
		logonDate.setValue(
				getValue(IDM_Task.DM_TASK_VALUE.CONNECTDATE) + getValue(IDM_Task.DM_TASK_VALUE.CONNECTTIME),
				IDM_DateValue.DM_DATE_FORMAT_YYYYMMDDHHHHMMSS);

	}

	public int getTaskID() {
		return taskID;
	}

	/**
	 * A row shorter than the ordinal yields an empty string instead of an exception, so a missing
	 * column reads as absent.
	 */
	public String getValue(IDM_Task.DM_TASK_VALUE value) {
		if (value.ordinal() >= data.size())
			return "";
		return data.get(value.ordinal());
	}

	public String getValue(int index) {
		if (index >= data.size())
			return "";
		return data.get(index);
	}

	public IDM_BooleanValue getCanceled() {
		return canceled;
	}

	public IDM_DateValue getLogonDate() {
		return logonDate;
	}

	public IDM_BooleanValue getOwn() {
		return own;
	}

	public boolean canCancel() {
		// Matching is by prefix after upper-casing, so "User" or "USERX" both count as USER. USER,
		// AUTO and BUP tasks can be canceled; canKill accepts only USER.
		String taskType = getValue(IDM_Task.DM_TASK_VALUE.TASKTYPE).toUpperCase();
		if (taskType.startsWith(TASK_TYPE_USER))
			return true;
		if (taskType.startsWith(TASK_TYPE_AUTO))
			return true;
		if (taskType.startsWith(TASK_TYPE_BUP))
			return true;
		return false;
	}

	public boolean canKill() {
		String taskType = getValue(IDM_Task.DM_TASK_VALUE.TASKTYPE).toUpperCase();
		if (taskType.startsWith(TASK_TYPE_USER))
			return true;
		return false;
	}

	public void cancel() throws DM_Exception {
		DM_Logging.logAction("Task.cancel()");
		// For task 42 the console command is "CANCEL 42"; kill sends "KILL 42" the same way.
		DM_DatabaseConsoleCommand command = new DM_DatabaseConsoleCommand(database,
				CONSOLE_CMD_CANCEL + " " + Integer.toString(getTaskID()));
		command.execute();
	}

	public void kill() throws DM_Exception {
		DM_Logging.logAction("Task.kill()");
		DM_DatabaseConsoleCommand command = new DM_DatabaseConsoleCommand(database,
				CONSOLE_CMD_KILL + " " + Integer.toString(getTaskID()));
		command.execute();
	}

	/**
	 * The old details are cleared first, so when the database is not online or is full, the task
	 * ends with no details and existsDetails returns false.
	 */
	public synchronized void refreshDetails() throws DM_Exception {

		DM_Logging.logAction("Task.refreshDetails()");
		boolean releaseDB = false;
		try {

			/*
			 * Clear the list of details.
			 */
			details.clear();

			DM_Select select = null;
			if (database.getState().isOnlineAndNotFull()) {

				String prefix = null;
				// Below version 75 the I/O columns are read with a "D" prefix.
				if (database.getVersion().getNumber() < IDM_Version.DM_VERSION_75)
					prefix = "D";

				StringBuffer s = new StringBuffer();
				s.append("SELECT");
				s.append(" ");
				for (int i = 0; i < IDM_Task.DM_TASK_DETAIL.values().length; i++) {
					if (i > 0)
						s.append(",");

					switch (IDM_Task.DM_TASK_DETAIL.values()[i]) {
					/*
					 * Older kernel versions prefix these columns with 'D'.
					 */
						case IOREADCNT :
						// These cases only add the prefix; the column name itself is appended by
						// the instance-type switch below, so IOREADCNT becomes DIOREADCNT on
						// versions before 75.
						case IOREADPAGES :
						case IOREADAVGRELTIME :
						case IOREADAVGABSTIME :
						case IOWRITECNT :
						case IOWRITEPAGES :
						case IOWRITEAVGRELTIME :
						case IOWRITEAVGABSTIME :
							if (prefix != null)
								s.append(prefix);
							break;
						default :
							break;
					}

					/* LVC columns. */
					if (database.isInstanceTypeLVC()) {
						// OMS columns are selected for real only from version 74. Older versions
						// get the literal '' or 0 in their place, so later columns keep their
						// ordinal positions.
						switch (IDM_Task.DM_TASK_DETAIL.values()[i]) {
							case OMSCALLBACKMETHOD :
							case OMSCOMROUTINENAME :
								if (database
										.getVersion()
										.getNumber() >= IDM_Version.DM_VERSION_74)
									s.append(IDM_Task.DM_TASK_DETAIL.values()[i].name());
								else
									s.append("''");
								break;
							case OMSCALLBACKCOUNT :
								if (database
										.getVersion()
										.getNumber() >= IDM_Version.DM_VERSION_74)
									s.append(IDM_Task.DM_TASK_DETAIL.values()[i].name());
								else
									s.append("0");
								break;
							default :
								s.append(IDM_Task.DM_TASK_DETAIL.values()[i].name());
						}
					}
					/* Other instance types. */
					else {
						// Other instance types always get placeholders for the OMS columns,
						// keeping the column count equal to the number of DM_TASK_DETAIL
						// constants.
						switch (IDM_Task.DM_TASK_DETAIL.values()[i]) {
							case OMSCALLBACKMETHOD :
							case OMSCOMROUTINENAME :
								s.append("''");
								break;
							case OMSCALLBACKCOUNT :
								s.append("0");
								break;

							default :
								s.append(IDM_Task.DM_TASK_DETAIL.values()[i].name());
						}
					}

				}
				s.append(" ");
				s.append("FROM DOMAIN.SYSMON_TASK_DETAIL");
				s.append(" ");
				s.append("WHERE DBPID=");
				// Rows are filtered by DBPID equal to this task's ID.
				s.append(Integer.toString(getTaskID()));

				select = new DM_Select(database, s.toString());
			}

			// A connection is taken only when a query was built, and releaseDB makes the finally
			// block release it.
			if (select != null) {
				database.connectDB();
				releaseDB = true;
				select.open();
				try {
				// Only the first row is kept; no row gives an empty list, so getDetail returns
				// empty strings.
				this.details = select.getRow();
				if (details == null)
					details = new ArrayList<String>();
				} finally {
					select.close();
				}
			}

		} finally {
			if (releaseDB)
				database.releaseDB();
		}
	}

	public boolean existsDetails() {
		return !details.isEmpty();
	}

	/**
	 * Out-of-range ordinals, including every ordinal while details are empty, return an empty
	 * string.
	 */
	public String getDetail(IDM_Task.DM_TASK_DETAIL detail) {
		if (detail.ordinal() >= details.size())
			return "";
		return details.get(detail.ordinal());
	}

	public String getDetail(int index) {
		if (index >= details.size())
			return "";
		return details.get(index);
	}

	public void setOwn(boolean own) {
		this.own.setValue(own);
	}

}
