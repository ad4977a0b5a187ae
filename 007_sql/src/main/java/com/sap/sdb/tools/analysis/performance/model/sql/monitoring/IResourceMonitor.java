package com.sap.sdb.tools.analysis.performance.model.sql.monitoring;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaResourceMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlNotSupportedException;
import com.sap.sdb.tools.analysis.performance.model.sql.filter.IFilter;

/**
 * This is the resource-monitor side of monitoring. Unlike ICommandMonitor it can count separately
 * from running, through isCounting and stopCounting. It also resets commands and data separately
 * from a full reset. Its filter methods declare only PaMdlSqlNotSupportedException and no database
 * exceptions, so adding or removing a filter here has different failure handling than on the
 * command monitor. Adding still renews every registered filter. getFilters declares nothing. All
 * state and start, stop or reset calls can fail because the database is not available, the
 * database is not running, or the resource monitor is not available.
 */
public interface IResourceMonitor {
    /**
     * Returns true if the resource monitor of the connected database is running.
     * @return True, if the resource monitor is running; false otherwise.
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
	 * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public boolean isRunning() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * Returns true if the resource monitor of the connected database is counting.
     * @return True, if the resource monitor is counting; false otherwise.
	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
	 * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public boolean isCounting() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
 
    /**
     * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public void start() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public void stop() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public void stopCounting() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public void reset() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public void resetCommand() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * @throws PaDbaResourceMonitorNotAvailableException 
     */
    public void resetData() throws PaDbaDatabaseNotAvailableException, PaDbaDatabaseNotRunningException, PaDbaResourceMonitorNotAvailableException;
    
    /**
     * Adds the passed filter permanently to the database and renews each registered filter to ensure persistence.
     * 
     * @param filter Filter to add.
     */
    public void addFilter(IFilter filter) throws PaMdlSqlNotSupportedException;
    
    /**
     * Removes the passed filter from the database.
     * 
     * @param filter Filter to remove.
     */
    public void removeFilter(IFilter filter) throws PaMdlSqlNotSupportedException;
    
    /**
     * Returns all currently set filters.
     * 
     * @return IFilter[] Array containing all currently set filters.
     */
    public IFilter[] getFilters();

}
