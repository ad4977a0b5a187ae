package com.sap.sdb.tools.databasemanagement;

import com.sap.sdb.tools.databasemanagement.values.IDM_BooleanValue;

/**
 * Database Command Monitor Interface
 * 
 */
public interface IDM_CommandMonitor extends IDM_DatabaseObject, IDM_MonitorObject {
	
	/**
	 * Get value of the command monitor
	 * @return IDM_BooleanValue true if command monitor running, 
	 * otherwise false
	 * */
	IDM_BooleanValue getValue();

	/**
	 * Get reads of the command monitor
	 * @return reads of the command monitor
	 * */
	int getRead();
	
	/**
	 * Get selectivity of the command monitor
	 * @return selectivity of the command monitor
	 * */
	int getSelectivity();
	
	/**
	 * Get time of the command monitor
	 * @return time of the command monitor
	 * */
	int getTime();
	
	/**
	 * Get  rows of the command monitor
	 * @return  rows of the command monitor
	 * */
	int getRows();
	
	/**
	 * Check status of the collecting SQL data status
	 * @return true if collecting SQL data is enabled
	 * */
	boolean isCollectingData();
	
	/**
	 * Starts the command monitor. 
	 * Before reading values it should be started.
	 * @throws DM_Exception
	 */
    void start() throws DM_Exception;

	/**
	 * Stops the command monitor
	 * @throws DM_Exception
	 */
    void stop() throws DM_Exception;
	
	/**
	 * Reset the command monitor
	 * @throws DM_Exception
	 */
    void reset() throws DM_Exception;
	
	/**
	 * Set reads of the command monitor
	 * @param reads number of reads
	 */
    void setRead(int reads) throws DM_Exception;
	
	/**
	 * Set selectivity of the command monitor
	 * @param selectivity of command monitor
	 */
    void setSelectivity(int selectivity) throws DM_Exception;
	
	/**
	 * Set time of the command monitor
	 * @param time of command monitor
	 */
    void setTime(int time) throws DM_Exception;
	
	/**
	 * Set rows of the command monitor
	 * @param rows of command monitor
	 */
    void setRows(int rows) throws DM_Exception;
}
