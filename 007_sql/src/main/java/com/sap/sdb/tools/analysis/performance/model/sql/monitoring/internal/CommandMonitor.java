/*
 * Wraps a per-user database command monitor and keeps a table of command monitor filters whose
 * values drive three of its parameters: selectivity, runtime and pages read. Instances come from
 * the static getCommandMonitor, which keeps one per database user key. addFilter, removeFilter and
 * start push filter values down to the underlying monitor. refreshFilters pulls the monitor's
 * current parameters back into the shared FilterRegistry filters. start and removeFilter follow
 * different rules depending on whether the database version is at least 7.7.03.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.DatabaseAccessFactory;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDatabaseUserKey;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbCommandMonitor;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorParamNotActiveException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.FilterRegistry;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.ICommandMonitorFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.ICommandMonitor;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class CommandMonitor implements ICommandMonitor {
	/**
	 * Shared by all callers and created lazily by getCommandMonitor; maps each key from
	 * DatabaseAccessFactory to the single CommandMonitor made for it.
	 */
	private static Hashtable<IDatabaseUserKey, ICommandMonitor> mCmdMonRegistry;

	private IDM_Database mDmDatabase;

	/**
	 * Active filters keyed by filter ID, so there is at most one per ID; only the selectivity,
	 * runtime and pages IDs set a parameter, and entries with any other ID are stored but ignored
	 * by the parameter code.
	 */
	private Hashtable<String, ICommandMonitorFilter> mFilters;

	private IDbCommandMonitor mDbCommandMonitor;

	/**
	 * Starts with an empty filter table; the underlying monitor is obtained here and is not
	 * reassigned anywhere else in the class.
	 */
	public CommandMonitor(IDM_Database dmDatabase, UM_DatabaseMaxDB database,
			UM_ConnectionKey conKey) {
		PaMdlSqlLog.getLogger().trace();
		mDbCommandMonitor = DatabaseAccessFactory.getInstance().getCommandMonitor(
				database, conKey);
		mFilters = new Hashtable<String, ICommandMonitorFilter>();
		mDmDatabase = dmDatabase;
	}

	/**
	 * Returns the cached monitor for the key built from database and conKey, creating it on first
	 * request. A later call with the same key returns the first instance, which keeps the
	 * dmDatabase passed at that time, so that argument is then ignored.
	 */
	public static ICommandMonitor getCommandMonitor(IDM_Database dmDatabase,
			UM_DatabaseMaxDB database, UM_ConnectionKey conKey) {
		PaMdlSqlLog.getLogger().trace();
		if (mCmdMonRegistry == null)
			mCmdMonRegistry = new Hashtable<IDatabaseUserKey, ICommandMonitor>();
		IDatabaseUserKey key = DatabaseAccessFactory.getInstance().getDatabaseUserKey(
				database, conKey);
		if (mCmdMonRegistry.get(key) == null)
			mCmdMonRegistry.put(key, new CommandMonitor(dmDatabase, database,
					conKey));
		return mCmdMonRegistry.get(key);
	}

	public boolean isRunning() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		return mDbCommandMonitor.isRunning();
	}

	public boolean isDataOn() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		return mDbCommandMonitor.isDataOn();
	}

	public void start() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		// From 7.7.03 on, a filter with no value puts its parameter to the neutral setting; below
		// that version, the filter's default value is parsed instead.
		if (mDmDatabase.getVersion().equalsOrGreater("7.7.03")) {
			// The monitor is started first and the parameters are written to it afterwards.
			mDbCommandMonitor.start();
			Enumeration filterEnum = mFilters.elements();
			ICommandMonitorFilter filter = null;
			if (filterEnum.hasMoreElements()) {
				while (filterEnum.hasMoreElements()) {
					filter = (ICommandMonitorFilter) filterEnum.nextElement();
					if (filter
							.getFilterID()
							.equals(
									"com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity")) {
						// Selectivity is sent as a tenfold integer with the fraction truncated:
						// "2.5" gives 25 and "0.05" gives 0.
						if (filter.getFilterValue() != null)
							mDbCommandMonitor
									.setParamSelectivity((int) (Double
											.parseDouble(filter.getFilterValue()) * 10));
						else
							mDbCommandMonitor.setParamSelectivity(0);
					} else if (filter
							.getFilterID()
							.equals(
									"com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime")) {
						// Runtime text may hold a fraction but is truncated: "1.9" gives 1.
						if (filter.getFilterValue() != null)
							mDbCommandMonitor.setParamRuntime(

							((int) Double.parseDouble(filter.getFilterValue())));
						else
							mDbCommandMonitor.setParamRuntime(Integer.MAX_VALUE);
					} else if (filter
							.getFilterID()
							.equals(
									"com.sap.sdb.tools.analysis.performance.model.sql.filter.pages")) {
						// Pages must be integer text; Integer.parseInt throws
						// NumberFormatException on "1.5".
						if (filter.getFilterValue() != null)
							mDbCommandMonitor.setParamPagesRead(Integer
									.parseInt((filter.getFilterValue())));
						else
							mDbCommandMonitor.setParamPagesRead(Integer.MAX_VALUE);
					}
				}
			} else {
				// With no filters registered, the neutral values are selectivity 0, runtime
				// Integer.MAX_VALUE and pages Integer.MAX_VALUE.
				mDbCommandMonitor.setParamSelectivity(0);
				mDbCommandMonitor.setParamRuntime(Integer.MAX_VALUE);
				mDbCommandMonitor.setParamPagesRead(Integer.MAX_VALUE);
			}
			// Rows to collect is fixed at 3000, whatever filters are set.
			mDbCommandMonitor.setParamRowsToCollect(3000);

		} else {
			// This branch writes only the parameters that have a matching filter and never sets a
			// neutral value.
			mDbCommandMonitor.start();
			Enumeration filterEnum = mFilters.elements();
			ICommandMonitorFilter filter = null;
			while (filterEnum.hasMoreElements()) {
				filter = (ICommandMonitorFilter) filterEnum.nextElement();
				if (filter
						.getFilterID()
						.equals(
								"com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity")) {
					// A null value falls back to getDefaultValue, parsed the same way, so the
					// default must also be numeric text.
					if (filter.getFilterValue() != null)
						mDbCommandMonitor.setParamSelectivity((int) (Double
								.parseDouble(filter.getFilterValue()) * 10));
					else
						mDbCommandMonitor.setParamSelectivity((int) (Double
								.parseDouble(filter.getDefaultValue()) * 10));
				} else if (filter
						.getFilterID()
						.equals(
								"com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime")) {
					if (filter.getFilterValue() != null)
						mDbCommandMonitor.setParamRuntime((int) Double
								.parseDouble(filter.getFilterValue()));
					else
						mDbCommandMonitor.setParamRuntime((int) Double
								.parseDouble(filter.getDefaultValue()));
				} else if (filter
						.getFilterID()
						.equals(
								"com.sap.sdb.tools.analysis.performance.model.sql.filter.pages")) {
					if (filter.getFilterValue() != null)
						mDbCommandMonitor.setParamPagesRead(Integer
								.parseInt((filter.getFilterValue())));
					else
						mDbCommandMonitor.setParamPagesRead(Integer
								.parseInt((filter.getDefaultValue())));
				}
			}
			mDbCommandMonitor.setParamRowsToCollect(3000);
		}

	}

	public void stop() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		mDbCommandMonitor.stop();
	}

	public void stopData() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		mDbCommandMonitor.stopData();
	}

	/**
	 * Copies the monitor's current pages, selectivity and runtime parameters into the matching
	 * FilterRegistry filters and registers each one through addFilter, which writes the same value
	 * back to the monitor. If reading a parameter throws CommandMonitorNotAvailable or
	 * ParamNotActive, that filter is removed instead. A PaMdlSqlInternalException skips only that
	 * one filter, and the next block still runs.
	 */
	public void refreshFilters() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		IFilter pagesReadFilter;
		try {
			pagesReadFilter = FilterRegistry
					.getInstance()
					.getFilterByID(
							"com.sap.sdb.tools.analysis.performance.model.sql.filter.pages");
			try {
				if (pagesReadFilter != null) {
					pagesReadFilter.setFilterValue(String
							.valueOf(mDbCommandMonitor.getParamPagesRead()));
					addFilter((ICommandMonitorFilter) pagesReadFilter);
				}
			} catch (PaDbaCommandMonitorNotAvailableException e) {
				removeFilter((ICommandMonitorFilter) pagesReadFilter);
			} catch (PaDbaCommandMonitorParamNotActiveException e) {
				removeFilter((ICommandMonitorFilter) pagesReadFilter);
			}
		} catch (PaMdlSqlInternalException e1) {
		}
		try {
			IFilter selectivityFilter = FilterRegistry
					.getInstance()
					.getFilterByID(
							"com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity");
			try {
				if (selectivityFilter != null) {
					// Selectivity is held tenfold, so 25 becomes "2.5" and addFilter turns it back
					// into 25; zero or less counts as no selectivity filter.
					if (mDbCommandMonitor.getParamSelectivity() > 0) {
						selectivityFilter
								.setFilterValue(String
										.valueOf((double) mDbCommandMonitor
												.getParamSelectivity() / 10));
						addFilter((ICommandMonitorFilter) selectivityFilter);
					} else {
						// The registry filter is set to "0" even when removeFilter finds nothing
						// to remove, which happens when no selectivity filter is registered.
						selectivityFilter.setFilterValue("0");
						removeFilter((ICommandMonitorFilter) selectivityFilter);
					}
				}
			} catch (PaDbaCommandMonitorNotAvailableException e) {
				removeFilter((ICommandMonitorFilter) selectivityFilter);
			} catch (PaDbaCommandMonitorParamNotActiveException e) {
				removeFilter((ICommandMonitorFilter) selectivityFilter);
			}
		} catch (PaMdlSqlInternalException e1) {
		}
		try {
			IFilter runtimeFilter = FilterRegistry.getInstance().getFilterByID(
					"com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime");
			try {
				if (runtimeFilter != null) {
					// Runtime is copied as integer text, so a neutral Integer.MAX_VALUE becomes
					// "2147483647" and comes through the parse and truncation in addFilter
					// unchanged.
					runtimeFilter.setFilterValue(String
							.valueOf(mDbCommandMonitor.getParamRuntime()));
					addFilter((ICommandMonitorFilter) runtimeFilter);
				}
			} catch (PaDbaCommandMonitorNotAvailableException e) {
				removeFilter((ICommandMonitorFilter) runtimeFilter);
			} catch (PaDbaCommandMonitorParamNotActiveException e) {
				removeFilter((ICommandMonitorFilter) runtimeFilter);
			}
		} catch (PaMdlSqlInternalException e) {
		}
	}

	public void reset() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		// Only the local filter table is cleared; the parameters already sent to the monitor are
		// not changed here.
		mDbCommandMonitor.reset();
		mFilters.clear();
	}

	public void resetData() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		mDbCommandMonitor.resetData();
		mFilters.clear();
	}

	/**
	 * Overloads rather than overrides Object.equals, so code calling equals(Object) does not reach
	 * it. The argument is cast to CommandMonitor, so any other ICommandMonitor implementation
	 * raises ClassCastException; the result compares the wrapped monitors.
	 */
	public boolean equals(ICommandMonitor cmdMon) {
		PaMdlSqlLog.getLogger().trace();
		return mDbCommandMonitor
				.equals(((CommandMonitor) cmdMon).mDbCommandMonitor);
	}

	/**
	 * Stores the filter, replacing any earlier one with the same ID, and writes its value to the
	 * matching parameter, or its default when the value is null. It uses the same conversions as
	 * start. Null filters are ignored. The filter is stored before parsing, so a parse failure
	 * leaves it in the table without its parameter set.
	 */
	public void addFilter(ICommandMonitorFilter filter)
			throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException,
			PaDbaCommandMonitorNotAvailableException {
		PaMdlSqlLog.getLogger().trace();
		if (filter != null) {
			mFilters.put(filter.getFilterID(), filter);
			if (filter
					.getFilterID()
					.equals(
							"com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity")) {
				if (filter.getFilterValue() != null)
					mDbCommandMonitor.setParamSelectivity((int) (Double
							.parseDouble(filter.getFilterValue()) * 10));
				else
					mDbCommandMonitor.setParamSelectivity((int) (Double
							.parseDouble(filter.getDefaultValue()) * 10));
			} else if (filter
					.getFilterID()
					.equals(
							"com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime")) {
				if (filter.getFilterValue() != null)
					mDbCommandMonitor.setParamRuntime((int) Double
							.parseDouble(filter.getFilterValue()));
				else
					mDbCommandMonitor.setParamRuntime((int) Double
							.parseDouble(filter.getDefaultValue()));
			} else if (filter
					.getFilterID()
					.equals(
							"com.sap.sdb.tools.analysis.performance.model.sql.filter.pages")) {
				if (filter.getFilterValue() != null)
					mDbCommandMonitor.setParamPagesRead(Integer.parseInt(filter
							.getFilterValue()));
				else
					mDbCommandMonitor.setParamPagesRead(Integer.parseInt(filter
							.getDefaultValue()));
			}

		}
	}

	 /**
	  * Acts only when a filter with the same ID is registered, so the instance passed need not be
	  * the stored one. From 7.7.03 on, the removed filter's parameter goes to its neutral value
	  * and the monitor is stopped once the table is empty. Below that version, the monitor is
	  * stopped and every remaining filter is written again. If any filter remains, collection
	  * resumes through startData.
	  */
	 public void removeFilter(ICommandMonitorFilter filter)
			 throws PaDbaDatabaseNotAvailableException,
			 PaDbaDatabaseNotRunningException,
			 PaDbaCommandMonitorNotAvailableException {
		 PaMdlSqlLog.getLogger().trace();
		 if (filter != null) {
			if (mFilters.get(filter.getFilterID()) != null) {
				mFilters.remove(filter.getFilterID());
				if (mDmDatabase.getVersion().equalsOrGreater("7.7.03")) {
					if (filter
							.getFilterID()
							.equals(
									"com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity"))
						mDbCommandMonitor.setParamSelectivity(0);
					else if (filter
							.getFilterID()
							.equals(
									"com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"))
						mDbCommandMonitor.setParamRuntime(Integer.MAX_VALUE);
					else if (filter
							.getFilterID()
							.equals(
									"com.sap.sdb.tools.analysis.performance.model.sql.filter.pages"))
						mDbCommandMonitor.setParamPagesRead(Integer.MAX_VALUE);
					// Example: removing the last remaining filter, pages, sets pages to
					// Integer.MAX_VALUE, and the now empty table stops the monitor.
					if (this.mFilters.size() == 0)
						mDbCommandMonitor.stop();
				} else {
					mDbCommandMonitor.stop();
					Iterator iter = mFilters.keySet().iterator();
					boolean started = false;
					// Same conversions as addFilter; each else binds to the nearest if, so a null
					// value picks the default and a non-matching ID falls through to the next ID
					// test.
					while (iter.hasNext()) {
						String key = (String) iter.next();
						ICommandMonitorFilter cmdMonFilter = mFilters
								.get(key);

						if (cmdMonFilter
								.getFilterID()
								.equals(
										"com.sap.sdb.tools.analysis.performance.model.sql.filter.selectivity"))
							if (cmdMonFilter.getFilterValue() != null) {
								mDbCommandMonitor
										.setParamSelectivity((int) (Double
												.parseDouble(cmdMonFilter
														.getFilterValue()) * 10));
							} else {
								mDbCommandMonitor
										.setParamSelectivity((int) (Double
												.parseDouble(cmdMonFilter
														.getDefaultValue()) * 10));
							}
						else if (cmdMonFilter
								.getFilterID()
								.equals(
										"com.sap.sdb.tools.analysis.performance.model.sql.filter.runtime"))
							if (cmdMonFilter.getFilterValue() != null) {
								mDbCommandMonitor.setParamRuntime((int) Double
										.parseDouble(cmdMonFilter
												.getFilterValue()));
							} else {
								mDbCommandMonitor.setParamRuntime((int) Double
										.parseDouble(cmdMonFilter
												.getDefaultValue()));
							}
						else if (cmdMonFilter
								.getFilterID()
								.equals(
										"com.sap.sdb.tools.analysis.performance.model.sql.filter.pages"))
							if (cmdMonFilter.getFilterValue() != null) {
								mDbCommandMonitor.setParamPagesRead(Integer
										.parseInt(cmdMonFilter.getFilterValue()));
							} else {
								mDbCommandMonitor.setParamPagesRead(Integer
										.parseInt(cmdMonFilter.getDefaultValue()));
							}
						// Set for every remaining filter, including one with an unrecognised ID,
						// so a table holding only such a filter still triggers startData.
						started = true;
					}
					if (started)
						mDbCommandMonitor.startData();
				}
			}
		 }
	 }

	/**
	 * Returns a new array snapshot of the registered filters in Hashtable order, which is
	 * unspecified; changing the array leaves the table as it is.
	 */
	public ICommandMonitorFilter[] getFilters() {
		PaMdlSqlLog.getLogger().trace();
		return mFilters.values().toArray(
				new ICommandMonitorFilter[mFilters.values().size()]);
	}
}
