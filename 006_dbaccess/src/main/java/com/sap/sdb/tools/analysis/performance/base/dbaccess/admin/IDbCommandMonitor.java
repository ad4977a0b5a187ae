/*
 * Declares the operations on a database command monitor: state queries, start and stop, reset, and
 * four integer parameters, each with a setter and a getter. Every method may throw the
 * database-not-available, command-monitor-not-available and database-not-running exceptions. Only
 * the four parameter getters can also throw PaDbaCommandMonitorParamNotActiveException.
 * DatabaseAccessFactory.getCommandMonitor hands out one cached instance per database user key, so
 * parameter changes made by one caller are seen by every other caller of the same key.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess.admin;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;

/**
 * This interface provides access possibilities to
 * a command monitor in the database. This IDbCommandMonitor
 * is thought to get and set parameters for the remote
 * command monitor.
 */
public interface IDbCommandMonitor
{

	
	public boolean isRunning()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;



	public boolean isDataOn()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	/**
	 * Acts on the instance shared per database user key, so starting here affects all callers
	 * holding the same monitor.
	 */
	public void start()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void startData()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	/**
	 * Pairs with getParamSelectivity; the setter does not declare
	 * PaDbaCommandMonitorParamNotActiveException, so among the parameter methods that exception
	 * can come only from reads.
	 */
	public void setParamSelectivity(int selectivity)
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void setParamRuntime(int runtime)
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void setParamPagesRead(int pagesRead)
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void setParamRowsToCollect(int rowsToCollect)
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	/**
	 * Unlike its setter, this may throw PaDbaCommandMonitorParamNotActiveException, so callers
	 * must handle that case as well as the three shared failures.
	 */
	public int getParamSelectivity()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaCommandMonitorParamNotActiveException,
	PaDbaDatabaseNotRunningException;


	public int getParamRuntime()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaCommandMonitorParamNotActiveException,
	PaDbaDatabaseNotRunningException;


	public int getParamPagesRead()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaCommandMonitorParamNotActiveException,
	PaDbaDatabaseNotRunningException;


	public int getParamRowsToCollect()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaCommandMonitorParamNotActiveException,
	PaDbaDatabaseNotRunningException;


	public void stop()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void stopData()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void reset()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;


	public void resetData()
	throws PaDbaDatabaseNotAvailableException,
	PaDbaCommandMonitorNotAvailableException,
	PaDbaDatabaseNotRunningException;

}
