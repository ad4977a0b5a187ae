/*
 * Declares query, start, stop and reset operations on a database resource monitor. Every method
 * declares the database-not-available, resource-monitor-not-available and database-not-running
 * exceptions; they are listed in differing order, which does not matter to callers.
 * DatabaseAccessFactory.getResourceMonitor returns one cached instance per database user key,
 * shared by all callers of that key.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;

/**
 * This interface provides access possibilities to
 * a resource monitor in the database. It is thought to
 * query, start, stop and reset the remote resource monitor.
 */
public interface IDbResourceMonitor
{


	public boolean isRunning()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaResourceMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public boolean isCounting()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaDatabaseNotRunningException,
	PaDbaResourceMonitorNotAvailableException;


	public void start()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaResourceMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void stop()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaResourceMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void stopCounting()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaResourceMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	/**
	 * Unlike IDbCommandMonitor, this interface offers no parameter setters or getters, so no
	 * parameter-not-active case is declared.
	 */
	public void reset()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaResourceMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void resetCommand()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaDatabaseNotRunningException,
	PaDbaResourceMonitorNotAvailableException;


	public void resetData()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaDatabaseNotRunningException,
	PaDbaResourceMonitorNotAvailableException;


}
