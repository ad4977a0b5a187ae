/*
 * Wraps the monitoring controller for one database connection as an analysis session. Filter
 * management and the start, stop and clear calls are passed straight through to that controller,
 * while the session keeps its own running flag. The flag is set by start and cleared by stop.
 * While it is false, bottleneck candidates come back empty and the detail analysis is refused. The
 * detail analysis is built once in the constructor from this object and the same controller, so
 * both share the running state and the monitoring data. stop(IMonitoringState) runs the
 * controller's stop and clear calls in a fixed order around clearing the flag.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.analysis.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlAnalysisNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.AnalysisFactory;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IDetailAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.internal.BottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.MonitoringFactory;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

public class Analysis implements IAnalysis
{
	/**
	 * Controller for the connected database; every monitoring, detail-collection and filter call
	 * of this class is delegated to it.
	 */
	protected IMonitoringController	mMonitoring;
	/**
	 * Session flag, separate from whether database monitoring itself is active; start sets it and
	 * stop clears it.
	 */
	protected boolean				mIsRunning;
	protected boolean				mDetailCollectionWasActiveBeforeStart;
	protected boolean				mMonitoringWasActiveBeforeStart;
	/**
	 * Limit handed to the controller when fetching bottleneck candidates; it holds -1 until
	 * setMaxHitCount is called and is forwarded unchanged.
	 */
	protected int					mMaxHitCount					= -1;
	/**
	 * Created once in the constructor and handed out by getDetailAnalysis only while the session
	 * is running.
	 */
	protected IDetailAnalysis		mDetailAnalysis;
	
	/**
	 * Prefix for the message that is both logged and thrown when an argument fails validation; the
	 * parameter name is appended in quotes.
	 */
	protected static String		 	INTERNAL_ERROR_INVALID_PARAMETER = "Internal error occured: Invalid parameter:";

	/**
	 * The controller must exist before the detail analysis is built, because the detail analysis
	 * receives it. The session starts stopped, and any exception from obtaining the controller
	 * propagates, so no object is created.
	 */
	public Analysis(IDM_Database dmDatabase, UM_DatabaseMaxDB database, UM_ConnectionKey conKey) throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException, PaMdlSqlMonitoringNotAvailableException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring = MonitoringFactory.getMonitoringController(dmDatabase, database, conKey);
		mIsRunning = false;
		mDetailAnalysis = AnalysisFactory.getDetailAnalysis(this, mMonitoring);
	}

	public void addFilter(IFilter filter) throws PaMdlSqlNotSupportedException, PaMdlSqlInternalException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		// A null filter is rejected with an internal exception instead of being passed to the
		// controller.
		if (filter == null)
		{
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'filter'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'filter'.");
		}
		mMonitoring.addFilter(filter);
	}

	public void addFilters(IFilter[] filters) throws PaMdlSqlNotSupportedException, PaMdlSqlInternalException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		if (filters == null)
		{
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'filters'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'filters'.");
		}

		// Filters are added one at a time in array order; if the controller throws for one, the
		// earlier ones stay added and the later ones are not attempted. Elements are not
		// null-checked here.
		for (int i = 0; i < filters.length; i++)
		{
			mMonitoring.addFilter(filters[i]);
		}
	}

	public IBottleneckCandidates getBottleneckCandidates() throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException
	{
		PaMdlSqlLog.getLogger().trace();
		if (isRunning()) //empty result, if Analysis is not running
		{
			// The hit count is read at call time, so calling setMaxHitCount between two calls
			// changes the next result.
			return mMonitoring.getBottleneckCandidates(mMaxHitCount);
		}
		else
		{
			// A new empty candidate set is returned instead of null, so callers can use the result
			// without a null check.
			return new BottleneckCandidates();
		}
	}

	public int getMaxHitCount()
	{
		PaMdlSqlLog.getLogger().trace();
		return mMaxHitCount;
	}

	/**
	 * Any int is stored without checks and is used on the next getBottleneckCandidates call.
	 */
	public void setMaxHitCount(int count)
	{
		PaMdlSqlLog.getLogger().trace();
		mMaxHitCount = count;
	}

	public IDetailAnalysis getDetailAnalysis() throws PaMdlSqlAnalysisNotRunningException
	{
		PaMdlSqlLog.getLogger().trace();
		// Throws rather than returning null when stopped, so callers must start the analysis
		// before asking for details.
		if (isRunning())
		{
			return mDetailAnalysis;
		}
		else
		{
			throw new PaMdlSqlAnalysisNotRunningException();
		}
	}

	public boolean isDetailCollectionRunning() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		return mMonitoring.isDetailCollectionActive();
	}

	public boolean isDetailCollectionDataOn() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		return mMonitoring.isDetailCollectionDataOn();
	}

	public boolean isMonitoringRunning() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		return mMonitoring.isMonitoringActive();
	}

	public boolean isMonitoringCountingRunning() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		return mMonitoring.isMonitoringCountingActive();
	}

	public boolean isRunning()
	{
		PaMdlSqlLog.getLogger().trace();
		return mIsRunning;
	}

	public void removeFilter(IFilter filter) throws PaMdlSqlNotSupportedException, PaMdlSqlInternalException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		if (filter == null)
		{
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'filter'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'filter'.");
		}
		mMonitoring.removeFilter(filter);
	}

	public void removeFilters(IFilter[] filters) throws PaMdlSqlNotSupportedException, PaMdlSqlInternalException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		if (filters == null)
		{
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'filters'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'filters'.");
		}

		// As with addFilters, removal runs in array order, and a failure part way leaves the later
		// filters in place.
		for (int i = 0; i < filters.length; i++)
		{
			mMonitoring.removeFilter(filters[i]);
		}
	}

	public void removeFiltersAll() throws PaMdlSqlNotSupportedException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		// Removes whatever filters the controller currently reports, one by one.
		IFilter[] filters = mMonitoring.getFilters();
		for (int i = 0; i < filters.length; i++)
		{
			mMonitoring.removeFilter(filters[i]);
		}
	}

	public void reset()
	{
		PaMdlSqlLog.getLogger().trace();
	}

	public void refreshDetailCollectionFilters() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException
	{
		PaMdlSqlLog.getLogger().trace();
		try
		{
			// If the detail collection is not available, the exception is caught and ignored, so
			// this call fails only with the two database exceptions it declares.
			mMonitoring.refreshDetailCollectionSettings();
		}
		catch (PaMdlSqlDetailCollectionNotAvailableException e)
		{
		}
	}

	public void resetDetailCollection() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.clearDetailCollection();
	}

	public void resetDetailCollectionData() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.clearDetailCollectionData();
	}

	public void resetMonitoring() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.clearMonitoring();
	}

	public void resetMonitoringCommands() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.clearMonitoringCommands();
	}

	public void resetMonitoringData() throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.clearMonitoringData();
	}

	public void start() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		start(false);
	}

	public void startWithDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		start(true);
	}

	protected void start(boolean detailCollection) throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		// The detail collection is started before the flag is set, so if starting it throws, the
		// session stays stopped. Monitoring itself is not started on this path.
		if (detailCollection)
		{
			mMonitoring.startDetailCollection();
		}
		mIsRunning = true;
	}

	public void stop() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		// Only clears the session flag; the controller's monitoring and detail collection are left
		// as they are.
		mIsRunning = false;
	}
	
	public void stop(IMonitoringState state) throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		
		//stop Monitoring
		if (state.isStopMonitoring())
		{
			stopMonitoring();
		}
		else if(state.isStopCounting())
		{
			stopCounting();
		}
		
		//stop DetailCollection
		if (state.isStopDetailCollection())
		{
			stopDetailCollection();
		}
		else if (state.isStopDetailCollectionData())
		{
			stopDetailCollectionData();
		}
		
		//stop Analysis
		stop();
		
		//reset Monitoring
		if (state.isClearMonitoring())
		{
			resetMonitoring();
		}
		else
		{
			if (state.isClearMonitoringCommands())
			{
				resetMonitoringCommands();
			}
			if (state.isClearMonitoringData())
			{
				resetMonitoringData();
			}
		}		
		
		//reset DetailCollection
		if (state.isClearDetailCollection())
		{
			resetDetailCollection();
		}
		else if (state.isClearDetailCollectionData())
		{
			resetDetailCollectionData();
		}
	}

	public void startDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.startDetailCollection();
	}

	public void startMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.startMonitoring();
	}

	public void stopDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.stopDetailCollection();
	}

	public void stopDetailCollectionData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.stopDetailCollectionData();
	}

	public void stopMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.stopMonitoring();
	}

	public IFilter getFilterByID(String filterID) throws PaMdlSqlInternalException
	{
		PaMdlSqlLog.getLogger().trace();
		// Null, empty or whitespace-only IDs are rejected. The comparison below uses the untrimmed
		// argument, so " x " passes validation but does not match a filter with ID "x".
		if (filterID == null || filterID.trim().equals(""))
		{
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'filterID'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'filterID'.");
		}

		IFilter rc;
		IFilter[] filters = mMonitoring.getFilters();

		// Returns the first filter whose ID equals the argument exactly; null when none match or
		// the controller returns no array.
		if (filters != null)
		{
			for (int i = 0; i < filters.length; i++)
			{
				rc = filters[i];
				if (rc.getFilterID().equals(filterID))
				{
					return rc;
				}
			}
		}
		return null;
	}

	public IFilter getFilterByName(String filterName) throws PaMdlSqlInternalException
	{
		PaMdlSqlLog.getLogger().trace();
		// Same validation and lookup as getFilterByID, but matched against filter names.
		if (filterName == null || filterName.trim().equals(""))
		{
			PaMdlSqlLog.getLogger().trace(INTERNAL_ERROR_INVALID_PARAMETER + " 'filterName'.");
			throw new PaMdlSqlInternalException(INTERNAL_ERROR_INVALID_PARAMETER + " 'filterName'.");
		}

		IFilter rc;
		IFilter[] filters = mMonitoring.getFilters();

		if (filters != null)
		{
			for (int i = 0; i < filters.length; i++)
			{
				rc = filters[i];
				if (rc.getFilterName().equals(filterName))
				{
					return rc;
				}
			}
		}
		return null;
	}

	public IFilter[] getFilters()
	{
		PaMdlSqlLog.getLogger().trace();
		return mMonitoring.getFilters();
	}

	public void stopCounting() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		mMonitoring.stopCounting();
	}

	public void release()
	{
		PaMdlSqlLog.getLogger().trace();
		// Release is passed to the controller; the session flag is not changed here.
		mMonitoring.release();
	}
}
