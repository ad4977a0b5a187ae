/*
 * Tracks whether the database analyzer is running and its settings, starts and stops it, and hands
 * out lazily created helper objects for its data and log items. refresh resets every value to
 * unknown, then, when the database is online and not full, runs the state command and parses its
 * output line by line. INFO 13 marks it running and INFO 20 stopped. Name/value properties are
 * read only after running is known. An ERROR line switches to collecting all following lines as
 * the information text. setOn and setOff run their command and then refresh with an event so
 * listeners see the new state.
 */
package com.sap.sdb.tools.databasemanagement.internal;

import com.sap.sdb.tools.databasemanagement.DM_Exception;
import com.sap.sdb.tools.databasemanagement.IDM_Analyzer;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataColumns;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerDataSets;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerLogItems;
import com.sap.sdb.tools.databasemanagement.IDM_AnalyzerMinDB;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.databasemanagement.IDM_Event;
import com.sap.sdb.tools.databasemanagement.IDM_Result;
import com.sap.sdb.tools.databasemanagement.IDM_ResultProperty;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AnalyzerStartCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AnalyzerStateCommand;
import com.sap.sdb.tools.databasemanagement.internal.commands.DM_AnalyzerStopCommand;
import com.sap.sdb.tools.databasemanagement.internal.logging.DM_Logging;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_DateValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_LongValue;
import com.sap.sdb.tools.databasemanagement.internal.values.DM_StringValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_DateValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_LongValue;
import com.sap.sdb.tools.databasemanagement.values.IDM_StringValue;

import java.util.Calendar;
import java.util.Date;

/**
 * The DM_Analyzer object implements the interface IDM_Analyzer.
 *
 */
public class DM_Analyzer extends DM_DatabaseMonitorObject implements IDM_Analyzer {

	/**
	 * Matched as line prefixes; INFO 13 and INFO 20 are only tested after a line already starts
	 * with INFO.
	 */
	private static final String KEY_INFO = "INFO";
	private static final String KEY_INFO_13 = "INFO 13";
	private static final String KEY_INFO_20 = "INFO 20";
	private static final String KEY_ERROR = "ERROR";

	/**
	 * Property names from the state output, compared ignoring case; DATABASE and NODE are
	 * recognised but ignored.
	 */
	private static final String KEY_DB = "DATABASE";
	private static final String KEY_NODE = "NODE";
	private static final String KEY_RUN_DIR = "RUNDIRECTORY";
	private static final String KEY_CONFIG_FILE = "CONFIGFILE";
	private static final String KEY_PROT_DIR = "PROTOCOLDIRECTORY";
	private static final String KEY_INTERVAL = "INTERVAL";
	private static final String KEY_PROCESSID = "PROCESSID";
	private static final String KEY_SESSIONID = "SESSIONID";
	private static final String KEY_DRIVER = "DRIVER";
	private static final String KEY_STARTED = "STARTED";

	/**
	 * Each value object is kept for the life of the analyzer and only changed in place, so callers
	 * can keep the references returned by the getters.
	 */
	private IDM_BooleanValue state = new DM_BooleanValue();
	private IDM_StringValue runDirectory = new DM_StringValue();
	private IDM_StringValue configurationFile = new DM_StringValue();
	private IDM_StringValue logDirectory = new DM_StringValue();
	private IDM_LongValue refreshInterval = new DM_LongValue();
	private IDM_StringValue driver = new DM_StringValue();
	private IDM_StringValue processID = new DM_StringValue();
	private IDM_StringValue sessionID = new DM_StringValue();
	private IDM_DateValue startDate = new DM_DateValue();
	private IDM_StringValue information = new DM_StringValue();

	/**
	 * Created lazily by their getters and then cached, so later calls ignore new arguments.
	 */
	private IDM_AnalyzerDataColumns dataColumns;
	private IDM_AnalyzerDataSets dataSets;
	private IDM_AnalyzerLogItems logItems;
	private IDM_AnalyzerMinDB minDB;

	public DM_Analyzer(IDM_Database database) {
		super(database);
	}

	public int getEventType() {
		return IDM_Event.DM_EVENT_ANALYZER_REFRESHED;
	}

	@Override
	public synchronized void refresh(boolean event) throws DM_Exception {
		DM_Logging.logAction("Analyzer.refresh()");

		// Everything starts as unknown, so values from an earlier run do not survive a refresh
		// that reads less or fails.
		state.setUnknown();
		runDirectory.setUnknown();
		configurationFile.setUnknown();
		logDirectory.setUnknown();
		refreshInterval.setUnknown();
		driver.setUnknown();
		processID.setUnknown();
		sessionID.setUnknown();
		startDate.setUnknown();
		information.setUnknown();

		try {
			if (database.getState().isOnlineAndNotFull()) {
				DM_AnalyzerStateCommand command = new DM_AnalyzerStateCommand(database);
				IDM_Result result = command.execute();

				// Once set, every later line is appended to info, including lines that look like
				// INFO or properties.
				boolean isError = false;
				String line;
				String info = "";

				while ((line = result.readLine()) != null) {
					if (isError) {
						info += "\n" + line;
					} else if (line.startsWith(KEY_INFO)) {
						info = line;

						// An INFO line with another code leaves state unknown but still becomes
						// the information text.
						if (line.startsWith(KEY_INFO_13)) {
							state.setValue(true);
						} else if (line.startsWith(KEY_INFO_20)) {
							state.setValue(false);
						}
					} else if (line.startsWith(KEY_ERROR)) {
						info = line;

						isError = true;
					} else if (line.length() > 0) {
						// Properties are parsed only after a running INFO 13 line; in any other
						// state they are dropped.
						if (state.equals(IDM_BooleanValue.TRUE)) {
							IDM_ResultProperty prop = new DM_ResultProperty(line);

							if (prop.getName().equalsIgnoreCase(KEY_RUN_DIR)) {
								runDirectory.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_CONFIG_FILE)) {
								configurationFile.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_PROT_DIR)) {
								logDirectory.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_INTERVAL)) {
								refreshInterval.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_PROCESSID)) {
								processID.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_SESSIONID)) {
								sessionID.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_DRIVER)) {
								driver.setValue(prop.getValue());
							} else if (prop.getName().equalsIgnoreCase(KEY_STARTED)) {
								// The start time is parsed with the year-month-day
								// hours-minutes-seconds format.
								startDate.setValue(prop.getValue(), IDM_DateValue.DM_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
							} else if (prop.getName().equalsIgnoreCase(KEY_DB)
									|| prop.getName().equalsIgnoreCase(KEY_NODE)) {
								// ignore this information
							}
						}
					}
				}

				// Information stays unknown when no INFO or ERROR line was seen.
				if (info.length() > 0) {
					information.setValue(info);
				}
			} else {
				// When the database is not online-and-not-full, the analyzer is reported as
				// stopped and all other values stay unknown.
				state.setValue(false);
			}
		} finally {
			// The refresh event fires even if the state command throws.
			super.refresh(event);
		}
	}

	public IDM_BooleanValue getState() {
		return state;
	}

	public IDM_StringValue getRunDirectory() {
		return runDirectory;
	}

	public IDM_StringValue getConfigurationFile() {
		return configurationFile;
	}

	public IDM_StringValue getLogDirectory() {
		return logDirectory;
	}

	public IDM_LongValue getRefreshInterval() {
		return refreshInterval;
	}

	public IDM_StringValue getProcessID() {
		return processID;
	}

	public IDM_StringValue getSessionID() {
		return sessionID;
	}

	public IDM_DateValue getStartDate() {
		return startDate;
	}

	public IDM_StringValue getInformation() {
		return information;
	}

	/**
	 * The event from refresh(true) reports the state after the start command, not the command's
	 * own result.
	 */
	public void setOn(Long interval, Long number, String configFile, Boolean deleteLogs) throws DM_Exception {
		DM_Logging.logAction("Analyzer.setOn()");

		DM_AnalyzerStartCommand command = new DM_AnalyzerStartCommand(database, interval, number, configFile,
				deleteLogs);
		command.execute();

		this.refresh(true);
	}

	public void setOff() throws DM_Exception {
		DM_Logging.logAction("Analyzer.setOff()");

		DM_AnalyzerStopCommand command = new DM_AnalyzerStopCommand(database);
		command.execute();

		this.refresh(true);
	}

	public IDM_AnalyzerDataColumns getDataColumns() {
		if (dataColumns == null) {
			dataColumns = new DM_AnalyzerDataColumns(database);
		}
		return dataColumns;
	}

	public IDM_AnalyzerDataSets getDataSets() {
		if (dataSets == null) {
			dataSets = new DM_AnalyzerDataSets(database);
		}
		return dataSets;
	}

	/**
	 * Only the first call creates the object; after that, a call to the folder overload returns
	 * the cached instance and ignores its folder.
	 */
	public IDM_AnalyzerMinDB getAnalyzerMinDB() {
		if (minDB == null) {
			minDB = new DM_AnalyzerMinDB(database);
		}
		return minDB;
	}

	public IDM_AnalyzerMinDB getAnalyzerMinDB(String folder) {
		if (minDB == null) {
			minDB = new DM_AnalyzerMinDB(database, folder);
		}
		return minDB;
	}

	/**
	 * Defaults to a five-day look-back.
	 */
	public IDM_AnalyzerLogItems getLogItems() {
		return getLogItems(5);
	}

	/**
	 * For days = 5, c1 is midnight five days ago and c2 is today 23:59:59, because it goes to
	 * midnight, adds a day and subtracts one second. The range thus covers six calendar days.
	 */
	public IDM_AnalyzerLogItems getLogItems(int days) {
		Calendar c1 = Calendar.getInstance();
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		c1.add(Calendar.DATE, -days);
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		c2.add(Calendar.DATE, 1);
		c2.add(Calendar.SECOND, -1);

		return getLogItems(c1.getTime(), c2.getTime());
	}

	/**
	 * The first call fixes the date range; later calls return the same object and ignore their
	 * dates.
	 */
	public IDM_AnalyzerLogItems getLogItems(Date fromDate, Date toDate) {
		if (logItems == null) {
			logItems = new DM_AnalyzerLogItems(database, new DM_DateValue(fromDate), new DM_DateValue(toDate));
		}
		return logItems;
	}
}
