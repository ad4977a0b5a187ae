package com.sap.sdb.tools.analysis.performance.model.sql.monitoring;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlDetailCollectionNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlInternalException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlMonitoringNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IBottleneckCandidates;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ICumulativeSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.ISingleSqlStatement;
import com.sap.sdb.tools.analysis.performance.model.sql.bottlenecks.IStatementParameter;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;

public interface IMonitoringController {
	
    /**
     * Returns true if monitoring of the connected database is active.
     * @return True, if monitoring is active; false otherwise.
 	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#isMonitoringActive(UM_ConnectionKey)
     */
    public boolean isMonitoringActive() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException;

	/**
	 * Returns true if counting of the connected database is active. 
	 * If counting is not active, also monitoring is definitely not active,
	 * therefore this method also returns false if isMonitoringActive() returns false;
	 * @return True if counting is active; false otherwise
	 */
	public boolean isMonitoringCountingActive() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException;

	/**
     * Returns true if detail collection of the connected database is running.
     * @return True, if detail collection is running; false otherwise.
     * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     */
	public boolean isDetailCollectionActive() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException;

	/**
     * Returns true, if detail collection data is on.
     * @return True, if detail collection data is on; false otherwise.
     * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#isDetailCollectionDataOn(UM_ConnectionKey)
     */
    public boolean isDetailCollectionDataOn() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException;

    /**
     * Returns true, if detail collection filters are stored in internal filter list.
     * @return True, if detail collection filters are set; false otherwise.
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#areDetailCollectionFiltersSet()
     */
	public boolean hasDetailCollectionFilters();

	/**
     * Starts monitoring. Sets all cached filters (Filter 'missing' from the database will be removed).
     * @throws PaMdlSqlMonitoringNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#startMonitoring(UM_ConnectionKey) 
     */
	public void startMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException;

    /**
     * Starts detail collection and sets all cached filters (Filter 'missing' from the database will be removed).
     * @throws PaMdlSqlDetailCollectionNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#startDetailCollection(UM_ConnectionKey)
     */
    public void startDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException;

    /**
     * Stops monitoring, if it is running.
     * @throws PaMdlSqlMonitoringNotAvailableException  
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#stopMonitoring(UM_ConnectionKey)
     */
	public void stopMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException;

	/**
	 * Stops counting if monitoring is running.
	 * If monitoring is not running an PaMdlSqlMonitoringNotAvailableException will be thrown
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
	 * @throws PaMdlSqlMonitoringNotAvailableException 
	 */
	public void stopCounting() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException;

    /**
     * Stops detail collection, if it is running.
     * @throws PaMdlSqlDetailCollectionNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#stopDetailCollection(UM_ConnectionKey)
     */
	public void stopDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException;

	/**
     * Stops detail collection data.
     * @throws PaMdlSqlDetailCollectionNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#stopDetailCollectionData(UM_ConnectionKey)
     */
	public void stopDetailCollectionData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException;
	
	/**
     * Resets all monitoring data and commands.
     * @throws PaMdlSqlMonitoringNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#clearMonitoring(UM_ConnectionKey).
     */
	public void clearMonitoring() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException;

	/**
     * Resets monitoring commands.
     * @throws PaMdlSqlMonitoringNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#clearMonitoringCommands(UM_ConnectionKey).
     */
	public void clearMonitoringCommands() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException;

	/**
     * Resets monitoring data.
     * @throws PaMdlSqlMonitoringNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#clearMonitoringData(UM_ConnectionKey).
     */
	public void clearMonitoringData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlMonitoringNotAvailableException;

    /**
     * Refreshes detail collection settings for the passed connection.
     * @throws PaMdlSqlDetailCollectionNotAvailableException
     * @throws PaDbaDatabaseNotRunningException 
     * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#refreshDetailCollectionSettings(UM_ConnectionKey)
     */
	public void refreshDetailCollectionSettings() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException;

	/**
     * Resets detail collection.
     * @throws PaMdlSqlDetailCollectionNotAvailableException 
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#clearDetailCollection(UM_ConnectionKey)
     */
    public void clearDetailCollection() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException;
       
    /**
     * Resets detail collection Data.
     * @throws PaMdlSqlDetailCollectionNotAvailableException 
     * @throws PaDbaDatabaseNotRunningException 
     * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#clearDetailCollectionData(String)
     */
    public void clearDetailCollectionData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaMdlSqlDetailCollectionNotAvailableException;
    
    /**
     * Adds the passed filter permanently to the database and renews each registered filter to ensure persistence.
     * @param filter Filter to add.
     * @throws PaDbaDatabaseNotAvailableException 
     * @throws PaDbaDatabaseNotRunningException 
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#addFilter(IFilter)
     */
    public void addFilter(IFilter filter) throws PaMdlSqlNotSupportedException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * Removes the passed filter from the database.
     * @param filter Filter to remove.
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @throws PaDbaDatabaseNotRunningException 
     * @throws PaDbaDatabaseNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#removeFilter(IFilter)
     */
    public void removeFilter(IFilter filter) throws PaMdlSqlNotSupportedException, PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * Returns all currently set filters.
     * @return IFilter[] Array containing all currently set filters.
     * @see com.sap.sdb.tools.analysis.performance.model.sql.IMonitoringBusinessService#getFilters()
     */
    public IFilter[] getFilters();
  
    /**
     * Returns the bottleneck candidates of the given type.
     * @param candidateType Type of the bottleneck candidates to load.
     * @return IBottleneckCandidates Bottleneck candidates.
 	 * @throws PaDbaDatabaseNotRunningException 
   	 * @throws PaDbaResourceMonitorNotAvailableException 
	 * @throws PaMdlSqlInternalException 
     */
	public IBottleneckCandidates getBottleneckCandidates(int candidateType) throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException;
	
	/**
     * Gets the detail collection statement for the given cumulative statement.
     * @param candidateDetail Cumulative statement to get the detail collection statement for.
     * @return IBottleneckCandidates Bottleneck candidate detail statements.
 	 * @throws PaDbaDatabaseNotRunningException 
   	 * @throws PaDbaResourceMonitorNotAvailableException 
	 * @throws PaMdlSqlInternalException 
     */
	public IBottleneckCandidates getBottleneckCandidateDetail(ICumulativeSqlStatement candidateDetail) throws PaMdlSqlInternalException,  PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException;
	
	/**
     * Returns the complete statement for the passed cumulative statement.
     * @param cumulativeStatement Statement to get the full statement for.
     * @return String Full statement.
 	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaResourceMonitorNotAvailableException 
	 * @throws PaMdlSqlInternalException 
     */
	public String getBottleneckCandidateCompleteStatement(ICumulativeSqlStatement cumulativeStatement) throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException;

	/**
     * Returns the complete statement for the passed single statement.
     * @param cumulativeStatement Statement to get the full statement for.
     * @return String Full statement.
 	 * @throws PaDbaDatabaseNotRunningException 
   	 * @throws PaDbaResourceMonitorNotAvailableException 
	 * @throws PaMdlSqlInternalException 
     */
	public String getBottleneckCandidateDetailCompleteStatement(ISingleSqlStatement cumulativeStatement) throws PaMdlSqlInternalException, PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException;
	
	/**
     * Gets the parameters of the given single statement.
     * @param singleStatement Single statement to get the parameters for.
     * @return IStatementParameter[] Parameters of the statement.
 	 * @throws PaDbaDatabaseNotRunningException 
   	 * @throws PaDbaResourceMonitorNotAvailableException 
	 * @throws PaMdlSqlInternalException 
     */
	public IStatementParameter[] getBottleneckCandidateDetailStatementParams(ISingleSqlStatement singleStatement) throws PaMdlSqlInternalException,  PaDbaResourceMonitorNotAvailableException, PaDbaDatabaseNotRunningException;

	/**
	 * Calls release() on all underlying subcomponents such that they can be destroyed (e.g. by the garbage
	 * collector) and free allocated resources.
	 */
	public void release();
}
