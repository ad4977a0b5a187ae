/*
 * Holds nine independent boolean stop and clear flags with plain getters and setters, and each
 * access is logged at trace level. No method reads one flag when setting another. The fully
 * qualified name selects the IMonitoringState of the monitoring package, not the same-named
 * interface in this package.
 */
package com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal;

import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;

public class MonitoringState implements com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState {
	
	/**
	 * Private, so code outside this class gets instances only through getInstance.
	 */
	private MonitoringState(){
		PaMdlSqlLog.getLogger().trace();
	}
	
	/**
	 * Not a singleton: each call builds a new object with every flag false, so two callers share
	 * flags only if they pass the same instance around.
	 */
	public static com.sap.sdb.tools.analysis.performance.model.sql.monitoring.IMonitoringState getInstance(){
		PaMdlSqlLog.getLogger().trace();
		return new MonitoringState();
	}
	
	/**
	 * All flags start false. Being protected, they can also be reached directly from other classes
	 * in this package, which bypasses the trace logging in the accessors.
	 */
	protected boolean stopMonitoring = false;

	protected boolean stopCounting = false;

	protected boolean clearMonitoring = false;

	protected boolean clearMonitoringCommands = false;

	protected boolean clearMonitoringData = false;

	protected boolean stopDetailCollection = false;

	protected boolean stopDetailCollectionData = false;

	protected boolean clearDetailCollection = false;

	protected boolean clearDetailCollectionData = false;

	public boolean isClearDetailCollection() {
		PaMdlSqlLog.getLogger().trace();
		return clearDetailCollection;
	}

	public void setClearDetailCollection(boolean clearDetailCollection) {
		PaMdlSqlLog.getLogger().trace();
		this.clearDetailCollection = clearDetailCollection;
	}

	public boolean isClearDetailCollectionData() {
		PaMdlSqlLog.getLogger().trace();
		return clearDetailCollectionData;
	}

	public void setClearDetailCollectionData(boolean clearDetailCollectionData) {
		PaMdlSqlLog.getLogger().trace();
		this.clearDetailCollectionData = clearDetailCollectionData;
	}

	public boolean isClearMonitoring() {
		PaMdlSqlLog.getLogger().trace();
		return clearMonitoring;
	}

	public void setClearMonitoring(boolean clearMonitoring) {
		PaMdlSqlLog.getLogger().trace();
		this.clearMonitoring = clearMonitoring;
	}

	public boolean isClearMonitoringCommands() {
		PaMdlSqlLog.getLogger().trace();
		return clearMonitoringCommands;
	}

	public void setClearMonitoringCommands(boolean clearMonitoringCommands) {
		PaMdlSqlLog.getLogger().trace();
		this.clearMonitoringCommands = clearMonitoringCommands;
	}

	public boolean isClearMonitoringData() {
		PaMdlSqlLog.getLogger().trace();
		return clearMonitoringData;
	}

	public void setClearMonitoringData(boolean clearMonitoringData) {
		PaMdlSqlLog.getLogger().trace();
		this.clearMonitoringData = clearMonitoringData;
	}

	public boolean isStopCounting() {
		PaMdlSqlLog.getLogger().trace();
		return stopCounting;
	}

	public void setStopCounting(boolean stopCounting) {
		PaMdlSqlLog.getLogger().trace();
		this.stopCounting = stopCounting;
	}

	public boolean isStopDetailCollection() {
		PaMdlSqlLog.getLogger().trace();
		return stopDetailCollection;
	}

	public void setStopDetailCollection(boolean stopDetailCollection) {
		PaMdlSqlLog.getLogger().trace();
		this.stopDetailCollection = stopDetailCollection;
	}

	public boolean isStopDetailCollectionData() {
		PaMdlSqlLog.getLogger().trace();
		return stopDetailCollectionData;
	}

	public void setStopDetailCollectionData(boolean stopDetailCollectionData) {
		PaMdlSqlLog.getLogger().trace();
		this.stopDetailCollectionData = stopDetailCollectionData;
	}

	public boolean isStopMonitoring() {
		PaMdlSqlLog.getLogger().trace();
		return stopMonitoring;
	}

	public void setStopMonitoring(boolean stopMonitoring) {
		PaMdlSqlLog.getLogger().trace();
		this.stopMonitoring = stopMonitoring;
	}

}
