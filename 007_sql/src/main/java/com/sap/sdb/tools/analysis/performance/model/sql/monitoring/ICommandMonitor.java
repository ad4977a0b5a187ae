package com.sap.sdb.tools.analysis.performance.model.sql.monitoring;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.ICommandMonitorFilter;

public interface ICommandMonitor {
    /**
     * Returns true if the command monitor of the connected database is running.
     * @return True, if the command monitor is running; false otherwise.
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
	 * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#isMonitoringActive()
     */
    public boolean isRunning() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * Returns true, if detail collection data is on.
     * @return True, if detail collection data is on; false otherwise.
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#isDetailCollectionDataOn()
     */
    public boolean isDataOn() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;    
    
    /**
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#startMonitoring()
     */
    public void start() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#stopMonitoring()
     */
    public void stop() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#stopDetailCollectionData()
     */
    public void stopData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;

    /**
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#refreshDetailCollectionSettings()
     */
    public void refreshFilters() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#clearMonitoringCommands()
     */
    public void reset() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @see com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringController#clearMonitoringData()
     */
    public void resetData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    
    /**
     * Adds the passed filter permanently to the database and renews each registered filter to ensure persistence.
     * 
     * @param filter Filter to add.
     * @throws PaDbaDatabaseNotAvailableException 
     * @throws PaDbaDatabaseNotRunningException 
     * @throws PaDbaCommandMonitorNotAvailableException 
     */
    public void addFilter(ICommandMonitorFilter filter) throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;

    /**
     * Removes the passed filter from the database.
     * 
     * @param filter Filter to remove.
     * @throws PaDbaCommandMonitorNotAvailableException 
     * @throws PaDbaDatabaseNotRunningException 
     * @throws PaDbaDatabaseNotAvailableException 
     */
    public void removeFilter(ICommandMonitorFilter filter) throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaCommandMonitorNotAvailableException;
    
    /**
     * Returns all currently set filters.
     * 
     * @return ICommandMonitorFilter[] Array containing all currently set filters.
     */
    public ICommandMonitorFilter[] getFilters();
}
