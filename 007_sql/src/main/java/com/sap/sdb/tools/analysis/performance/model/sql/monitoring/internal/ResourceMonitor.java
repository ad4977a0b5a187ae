/*
 * Keeps one monitor wrapper per database user key in a static registry, and each wrapper passes
 * its control calls (start, stop, counting, the resets) straight to a database-level resource
 * monitor taken from the access factory. Each wrapper also keeps two filter tables keyed by filter
 * ID: type "1" filters are stored as resource monitor filters and type "2" as command monitor
 * filters. reset clears both tables along with the database monitor. The constructor is private,
 * so instances come from getResourceMonitor, which returns the registered wrapper for a key or
 * creates it on first use.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.DatabaseAccessFactory;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDatabaseUserKey;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.IDbResourceMonitor;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.ICommandMonitorFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IResourceMonitorFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IResourceMonitor;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceMonitor implements IResourceMonitor
{

	/**
	 * Created lazily on the first getResourceMonitor call; maps each database user key to the
	 * wrapper built for it.
	 */
	private static Hashtable<IDatabaseUserKey, IResourceMonitor> mResMonRegistry;
	private IDbResourceMonitor mDbResourceMonitor;
	/**
	 * Keyed by filter ID, so adding a filter whose ID is already present replaces the earlier one.
	 */
	private Hashtable<String, IResourceMonitorFilter> mFilters;
	private Hashtable<String, ICommandMonitorFilter> mCmdFilters;

	//	LCOV_EXCL_START
	private ResourceMonitor(UM_DatabaseMaxDB aDB, UM_ConnectionKey aKey)
	{
		PaMdlSqlLog.getLogger().trace();

		// Fetched once per wrapper; every control method below delegates to this object.
		mDbResourceMonitor = DatabaseAccessFactory.getInstance().getResourceMonitor(aDB,
				aKey);
		mFilters = new Hashtable<>();
		mCmdFilters = new Hashtable<>();
	}

	public static IResourceMonitor getResourceMonitor(UM_DatabaseMaxDB aDB, UM_ConnectionKey aKey)
	{
		PaMdlSqlLog.getLogger().trace();

		if (mResMonRegistry == null)
		{
			mResMonRegistry = new Hashtable<>();
		}

		// Keys are compared by the key type's equals and hashCode, so any database and connection
		// key pair that yields an equal key shares one wrapper.
		IDatabaseUserKey key = DatabaseAccessFactory.getInstance().getDatabaseUserKey(aDB, aKey);

		// Builds a wrapper only when none is registered, so two calls with the same database and
		// connection key return the object created by the first call.
		if (mResMonRegistry.get(key) == null)
		{
			mResMonRegistry.put(key, new ResourceMonitor(aDB, aKey));
		}

		return mResMonRegistry.get(key);
	}
	//	LCOV_EXCL_END

	public boolean isRunning() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		return mDbResourceMonitor.isRunning();
	}

	public boolean isCounting() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		return mDbResourceMonitor.isCounting();
	}

	public void start() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		mDbResourceMonitor.start();
	}

	public void stop() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		mDbResourceMonitor.stop();
	}

	public void stopCounting() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		mDbResourceMonitor.stopCounting();
	}

	public void reset() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		// Unlike resetCommand and resetData, this also drops every filter registered on this
		// wrapper.
		mDbResourceMonitor.reset();
		mFilters.clear();
		mCmdFilters.clear();
	}

	public void resetCommand() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		mDbResourceMonitor.resetCommand();
	}

	public void resetData() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();

		mDbResourceMonitor.resetData();
	}

	//	LCOV_EXCL_START
	public boolean equals(IResourceMonitor aCmdMon)
	{
		PaMdlSqlLog.getLogger().trace();

		// The argument is cast to ResourceMonitor, so passing another IResourceMonitor
		// implementation throws ClassCastException.
		return mDbResourceMonitor.equals(((ResourceMonitor) aCmdMon).mDbResourceMonitor);
	}
	//	LCOV_EXCL_END

	public void addFilter(IFilter aFilter) throws PaMdlSqlNotSupportedException
	{
		PaMdlSqlLog.getLogger().trace();

		// A null filter is ignored without error.
		if (aFilter != null)
		{
			// The type string picks the table and the cast; a type "1" filter that does not
			// implement IResourceMonitorFilter throws ClassCastException here.
			if (aFilter.getFilterType().equals("1")) //$NON-NLS-1$
			{
				mFilters.put(aFilter.getFilterID(), (IResourceMonitorFilter) aFilter);
			}
			else if (aFilter.getFilterType().equals("2")) //$NON-NLS-1$
			{
				mCmdFilters.put(aFilter.getFilterID(), (ICommandMonitorFilter) aFilter);
			}
			else
			{
				String msg = "Filters of type '" + aFilter.getFilterType() //$NON-NLS-1$
						+ "' are not supported by this version."; //$NON-NLS-1$
				throw new PaMdlSqlNotSupportedException(msg);
			}
		}
	}

	public void removeFilter(IFilter aFilter) throws PaMdlSqlNotSupportedException
	{
		PaMdlSqlLog.getLogger().trace();

		if (aFilter != null)
		{
			// Removes only when the ID is registered under the matching type. A type "1" or "2"
			// filter with an unknown ID reaches the empty branch, and any other type throws.
			if (aFilter.getFilterType().equals("1") //$NON-NLS-1$
					&& (mFilters.get(aFilter.getFilterID()) != null))
			{
				mFilters.remove(aFilter.getFilterID());
			}
			else if (aFilter.getFilterType().equals("2") //$NON-NLS-1$
					&& (mCmdFilters.get(aFilter.getFilterID()) != null))
			{
				mCmdFilters.remove(aFilter.getFilterID());
			}
			else if (aFilter.getFilterType().equals("1") //$NON-NLS-1$
					|| aFilter.getFilterType().equals("2")) //$NON-NLS-1$
			{
				// do nothing as filter isn't in list of current filters
			}
			else
			{
				String msg = "Filters of type '" + aFilter.getFilterType() //$NON-NLS-1$
						+ "' are not supported by this version."; //$NON-NLS-1$
				throw new PaMdlSqlNotSupportedException(msg);
			}
		}
	}

	public IFilter[] getFilters()
	{
		PaMdlSqlLog.getLogger().trace();

		// Resource filters come first, then command filters; order within each group follows
		// Hashtable enumeration, which is not defined. With both tables empty the result is a
		// zero-length array.
		ArrayList<IFilter> list = new ArrayList<>();
		Enumeration<IResourceMonitorFilter> resMonFilter = mFilters
				.elements();
		Enumeration<ICommandMonitorFilter> cmdMonFilter = mCmdFilters
				.elements();
		while (resMonFilter.hasMoreElements())
		{
			list.add(resMonFilter.nextElement());
		}
		while (cmdMonFilter.hasMoreElements())
		{
			list.add(cmdMonFilter.nextElement());
		}
		return list.toArray(new IFilter[list.size()]);
	}

}
