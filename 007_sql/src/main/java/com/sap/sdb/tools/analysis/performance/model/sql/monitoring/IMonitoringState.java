package com.sap.sdb.tools.analysis.performance.model.sql.monitoring;

/**
 * Administrates states of monitoring like stopMonitoring or clearMonitoring.
 * Use to distribute states of e.g. tables (stop monitoring) to all relevant 
 * components.
 */
public interface IMonitoringState {
	
	/**
	 * Each getter and setter pair carries one flag named after a stop or clear operation of
	 * IMonitoringController. Components read the flag to learn that the operation was requested.
	 */
	boolean isClearDetailCollection();
	void setClearDetailCollection(boolean newValue);
	
	boolean isClearDetailCollectionData();
	void setClearDetailCollectionData(boolean newValue);
	
	boolean isClearMonitoring();
	void setClearMonitoring(boolean newValue);
	
	boolean isClearMonitoringCommands();
	void setClearMonitoringCommands(boolean newValue);
	
	boolean isClearMonitoringData();
	void setClearMonitoringData(boolean newValue);
	
	boolean isStopCounting();
	void setStopCounting(boolean newValue);
	
	boolean isStopDetailCollection();
	void setStopDetailCollection(boolean newValue);
	
	boolean isStopDetailCollectionData();
	void setStopDetailCollectionData(boolean newValue);
	
	boolean isStopMonitoring();
	void setStopMonitoring(boolean newValue);
	
}
