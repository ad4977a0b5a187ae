/*
 * Declares nine boolean stop and clear flags as is/set pairs, covering monitoring, detail
 * collection, their data, monitoring commands and counting. Only the contract is given here; the
 * MonitoringState class in this package implements the monitoring package's interface of the same
 * name rather than this one.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal;

public interface IMonitoringState {
	
	public boolean isClearDetailCollection();

	public void setClearDetailCollection(boolean clearDetailCollection);

	public boolean isClearDetailCollectionData();

	public void setClearDetailCollectionData(boolean clearDetailCollectionData);

	public boolean isClearMonitoring();

	public void setClearMonitoring(boolean clearMonitoring);

	public boolean isClearMonitoringCommands();

	public void setClearMonitoringCommands(boolean clearMonitoringCommands);

	public boolean isClearMonitoringData();

	public void setClearMonitoringData(boolean clearMonitoringData);

	public boolean isStopCounting();

	public void setStopCounting(boolean stopCounting);

	public boolean isStopDetailCollection();

	public void setStopDetailCollection(boolean stopDetailCollection);

	public boolean isStopDetailCollectionData();

	public void setStopDetailCollectionData(boolean stopDetailCollectionData);

	public boolean isStopMonitoring();

	public void setStopMonitoring(boolean stopMonitoring);

}
