/*
 * Wraps one analysis object in a resource-tree node, so the analysis can be shown and driven as a
 * root resource. The constructor first loads the predefined filters into the registry. It then
 * asks AnalysisFactory for the analysis that matches the given databases and connection key, and
 * keeps the remaining arguments for the getters. After that, every analysis method writes a trace
 * entry and forwards the call to that one analysis object, with arguments and result unchanged, so
 * checked exceptions reach the caller exactly as thrown there. No method here reassigns a field
 * after construction.
 */
package com.sap.sdb.tools.resources.performance.sql.internal;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlAnalysisNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterIdException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDuplicateFilterNameException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.AnalysisFactory;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.analysis.IDetailAnalysis;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.FilterRegistry;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.base.internal.Root;
import com.sap.sdb.tools.resources.performance.PaResLog;
import com.sap.sdb.tools.resources.performance.sql.ISqlPerformanceAnalysis;
import com.sap.sdb.tools.resources.usermanagement.IConnectionKey;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseCommon;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * Holds no analysis state of its own: running flags, the hit limit and the active filters are all
 * read from and written to mAnalysis.
 */
public class SqlPerformanceAnalysis extends Root implements ISqlPerformanceAnalysis {
	/**
	 * Set once by the constructor and never replaced; because construction aborts if the factory
	 * throws, an instance never exists without this delegate.
	 */
	private IAnalysis mAnalysis;
	/**
	 * Reference returned by FilterRegistry.getInstance(); getFilterRegistry hands out this same
	 * reference.
	 */
	private FilterRegistry mFilterRegistry;
	/**
	 * Display name given at construction and returned by getName.
	 */
	private String mName;
	/**
	 * Returned by both getResource and getDatabaseCommon, so the IDatabaseCommon reference doubles
	 * as the IResource result and both getters yield the same object.
	 */
	private IDatabaseCommon mResource;
	/**
	 * Database-management handle, passed to AnalysisFactory and also kept for getDmDatabase.
	 */
	private IDM_Database mDmDatabase;
	/**
	 * Resource-layer connection key returned by getConnectionKey; it is distinct from the
	 * UM_ConnectionKey, which only the factory receives.
	 */
	private IConnectionKey mConKey;
	
	@SuppressWarnings("unused")
	private int mMaxLines;

	
	/**
	 * The arguments split two ways: database, umConKey and dmDatabase select and bind the analysis
	 * through AnalysisFactory, while name, conKey, resource and dmDatabase are stored for the
	 * getters. Any exception in the throws clause aborts construction.
	 */
	public SqlPerformanceAnalysis(String name, IConnectionKey conKey, IDatabaseCommon resource,
			UM_DatabaseMaxDB database, UM_ConnectionKey umConKey, IDM_Database dmDatabase, int maxLines) throws
	        PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaDbaCommandMonitorNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException,
	        PaMdlSqlMonitoringNotAvailableException, PaMdlSqlInternalException, 
	        PaMdlSqlDuplicateFilterIdException, PaMdlSqlDuplicateFilterNameException {
        PaResLog.getLogger().trace("Entering");
		mName = name;
		
		// The registry is obtained through getInstance rather than created here, so the filters
		// loaded on the next line are held by whatever instance that call returns.
		mFilterRegistry = FilterRegistry.getInstance();

		// Runs before the factory call; the duplicate filter id and name exceptions in the throws
		// clause can only come from this call or the factory, since the other lines are
		// assignments and logging.
		mFilterRegistry.loadPredefinedFilters();
		
		// Picks the concrete analysis from the two database objects and the user-management key;
		// if this throws, none of the assignments below run.
		mAnalysis = AnalysisFactory.getAnalysis(dmDatabase, database, umConKey);

		// The plain field assignments come last, after both calls that can throw have succeeded.
		mResource = resource;
		mDmDatabase = dmDatabase;
		mConKey = conKey;
		mMaxLines = maxLines;
	}
	
	/**
	 * Fixed icon path, the same for every instance whatever its name or database.
	 */
	public String getIcon() {
        PaResLog.getLogger().trace("Entering");
		return "icons/info.gif"; //$NON-NLS-1$
	}

	/**
	 * Fixed namespace string, independent of the constructor arguments.
	 */
	public String getNamespace() {
        PaResLog.getLogger().trace("Entering");
		return "com.sap.sdb.tools.resources.performance";
	}

	/**
	 * Returns true unconditionally, so each instance presents itself as a top-level node.
	 */
	public boolean isRoot() {
        PaResLog.getLogger().trace("Entering");
		return true;
	}

	public String getName() {
        PaResLog.getLogger().trace("Entering");
		return mName;
	}

	/**
	 * Returns mResource, the same object that getDatabaseCommon returns.
	 */
	@Override
	public IResource getResource() {
        PaResLog.getLogger().trace("Entering");
		return mResource;
	}

	/**
	 * Returns the reference obtained in the constructor; changes made through it act on that
	 * registry object.
	 */
	@Override
	public FilterRegistry getFilterRegistry() {
        PaResLog.getLogger().trace("Entering");
		return mFilterRegistry;
	}

	@Override
	public IDatabaseCommon getDatabaseCommon() {
        PaResLog.getLogger().trace("Entering");
		return mResource;
	}

	@Override
	public IDM_Database getDmDatabase() {
        PaResLog.getLogger().trace("Entering");
		return mDmDatabase;
	}
	
	/**
	 * Satisfies IConnectionKeyHolder with the resource-layer key given at construction.
	 */
	@Override
	public IConnectionKey getConnectionKey() {
        PaResLog.getLogger().trace("Entering");
		return mConKey;
	}

	/**
	 * From here on, each IAnalysis method logs a trace entry and then delegates; no argument is
	 * checked here, so a null filter or null array is passed on as is.
	 */
	@Override
	public void addFilter(IFilter filter) throws
	        PaMdlSqlNotSupportedException, PaMdlSqlInternalException,
	        PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaDbaCommandMonitorNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.addFilter(filter);
	}

	@Override
	public void addFilters(IFilter[] filters) throws
	        PaMdlSqlNotSupportedException, PaMdlSqlInternalException,
	        PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaDbaCommandMonitorNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.addFilters(filters);
	}

	/**
	 * Reports whatever the analysis holds; this class keeps no copy of the limit.
	 */
	@Override
	public int getMaxHitCount() {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.getMaxHitCount();
	}

	/**
	 * There is no range check here: any int, including zero or a negative value, goes straight to
	 * the analysis.
	 */
	@Override
	public void setMaxHitCount(int count) {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.setMaxHitCount(count);
	}

	/**
	 * The bottleneck candidates are computed entirely by the analysis; this method adds only the
	 * trace entry.
	 */
	@Override
	public IBottleneckCandidates getBottleneckCandidates() throws
			PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException,
	        PaDbaDatabaseNotRunningException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.getBottleneckCandidates();
	}

	/**
	 * PaMdlSqlAnalysisNotRunningException can only come from the delegate, since this wrapper
	 * keeps no running flag of its own.
	 */
	@Override
	public IDetailAnalysis getDetailAnalysis()
			throws PaMdlSqlAnalysisNotRunningException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.getDetailAnalysis();
	}

	/**
	 * The lookups by id and by name query mAnalysis directly, not the mFilterRegistry field.
	 */
	@Override
	public IFilter getFilterByID(String filterID) throws PaMdlSqlInternalException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.getFilterByID(filterID);
	}
	
	@Override
	public IFilter getFilterByName(String filterName) throws PaMdlSqlInternalException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.getFilterByName(filterName);
	}

	/**
	 * The array is returned as the analysis produced it; no copy is made here.
	 */
	@Override
	public IFilter[] getFilters() {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.getFilters();
	}

	/**
	 * State queries are answered by the analysis on every call; nothing is cached in this wrapper.
	 */
	@Override
	public boolean isDetailCollectionRunning() throws
			PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.isDetailCollectionRunning();
	}

	@Override
	public boolean isDetailCollectionDataOn() throws
			PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.isDetailCollectionDataOn();
	}

	@Override
	public boolean isMonitoringRunning() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.isMonitoringRunning();
	}

	@Override
	public boolean isMonitoringCountingRunning() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.isMonitoringCountingRunning();
	}

	/**
	 * isRunning declares no checked exception, unlike the monitoring and detail-collection queries
	 * above.
	 */
	@Override
	public boolean isRunning() {
        PaResLog.getLogger().trace("Entering");
		return mAnalysis.isRunning();
	}

	/**
	 * Removal mirrors addFilter and addFilters, forwarding the same filter objects unchanged.
	 */
	@Override
	public void removeFilter(IFilter filter) throws
			PaMdlSqlNotSupportedException, PaMdlSqlInternalException,
	        PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaDbaCommandMonitorNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.removeFilter(filter);
	}

	@Override
	public void removeFilters(IFilter[] filters) throws
			PaMdlSqlNotSupportedException, PaMdlSqlInternalException,
	        PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaDbaCommandMonitorNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.removeFilters(filters);
	}

	/**
	 * removeFiltersAll does not declare PaMdlSqlInternalException, unlike the single and array
	 * removal methods.
	 */
	@Override
	public void removeFiltersAll() throws PaMdlSqlNotSupportedException,
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaDbaCommandMonitorNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.removeFiltersAll();
	}

	@Override
	public void reset() {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.reset();
	}

	/**
	 * Which filters are refreshed, and from where, is left wholly to the analysis.
	 */
	@Override
	public void refreshDetailCollectionFilters() throws
	        PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.refreshDetailCollectionFilters();
	}

	/**
	 * Each reset method below maps one to one onto the analysis method of the same name; which
	 * data each one clears is decided there.
	 */
	@Override
	public void resetDetailCollection() throws
			PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.resetDetailCollection();
	}

	@Override
	public void resetDetailCollectionData() throws
			PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.resetDetailCollectionData();
	}

	@Override
	public void resetMonitoring() throws PaDbaDatabaseNotRunningException,
			PaDbaDatabaseNotAvailableException, PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.resetMonitoring();
	}

	@Override
	public void resetMonitoringCommands() throws
			PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException,
	        PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.resetMonitoringCommands();
	}

	@Override
	public void resetMonitoringData() throws
			PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException,
	        PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.resetMonitoringData();
	}

	/**
	 * start and startWithDetailCollection are separate delegates; this class does not itself chain
	 * start with startDetailCollection.
	 */
	@Override
	public void start() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.start();		
	}

	@Override
	public void startWithDetailCollection() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.startWithDetailCollection();
	}

	@Override
	public void stop() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.stop();
	}

	/**
	 * This overload passes the given IMonitoringState on unchanged, including null.
	 */
	@Override
	public void stop(IMonitoringState state) throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlMonitoringNotAvailableException, PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.stop(state);
	}

	/**
	 * Detail collection and monitoring can also be started and stopped individually through the
	 * methods below, again forwarded one to one.
	 */
	@Override
	public void startDetailCollection() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.startDetailCollection();
	}

	@Override
	public void startMonitoring() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.startMonitoring();
	}

	@Override
	public void stopDetailCollection() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.stopDetailCollection();
	}

	@Override
	public void stopDetailCollectionData() throws
			PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException,
	        PaMdlSqlDetailCollectionNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.stopDetailCollectionData();
	}

	@Override
	public void stopMonitoring() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.stopMonitoring();
	}

	/**
	 * stopCounting has no matching start method in this class; counting is begun only through the
	 * analysis's own start paths.
	 */
	@Override
	public void stopCounting() throws PaDbaDatabaseNotAvailableException,
			PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.stopCounting();
	}

	/**
	 * This wrapper sets no flag on release and keeps all its fields, so later calls still reach
	 * the same analysis object.
	 */
	@Override
	public void release() {
        PaResLog.getLogger().trace("Entering");
		mAnalysis.release();
	}

}
