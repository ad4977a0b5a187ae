package com.sap.sdb.tools.analysis.performance.model.sql.monitoring;

import com.sap.sdb.tools.analysis.performance.base.dbaccess.PaDbaDatabaseNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaCommandMonitorNotAvailableException;
import com.sap.sdb.tools.analysis.performance.base.dbaccess.admin.PaDbaDatabaseNotRunningException;
import com.sap.sdb.tools.analysis.performance.model.sql.PaMdlSqlLog;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal.MonitoringController;
import com.sap.sdb.tools.analysis.performance.model.sql.monitoring.internal.MonitoringState;
import com.sap.sdb.tools.databasemanagement.IDM_Database;
import com.sap.sdb.tools.usermanagement.UM_ConnectionKey;
import com.sap.sdb.tools.usermanagement.UM_DatabaseMaxDB;

/**
 * This class has static entry points only. Code outside this package reaches the internal
 * controller and state classes through it.
 */
public class MonitoringFactory {
	
	/**
	 * Returns the monitoring controller used to get the monitoring data
	 * of the given connection.
	 * @param dmDatabase
	 * @param database
	 * @param conKey Key of connection to retrieve monitoring data from
	 * @return IMonitoringController
 	 * @throws PaDbaDatabaseNotRunningException 
	 * @throws PaDbaDatabaseNotAvailableException 
	 * @throws PaDbaCommandMonitorNotAvailableException 
	 */
	public static IMonitoringController getMonitoringController(IDM_Database dmDatabase, UM_DatabaseMaxDB database, UM_ConnectionKey conKey) throws PaDbaDatabaseNotRunningException, PaDbaDatabaseNotAvailableException, PaDbaCommandMonitorNotAvailableException
	{
		PaMdlSqlLog.getLogger().trace();
		
		return MonitoringController.getInstance(dmDatabase, database, conKey); 
	}
	
	/**
	 * Returns the monitoring state used to keep track of clear 
	 * operations.  
	 * @return IMonitoringState
	 */
	public static IMonitoringState getMonitoringState()
	{
		PaMdlSqlLog.getLogger().trace();
		
		// No connection is passed here, so the state returned cannot be chosen per connection.
		return MonitoringState.getInstance();
	}
	
	public static boolean isMonitoringControllerUsable(UM_DatabaseMaxDB database, UM_ConnectionKey conKey)
	{
		PaMdlSqlLog.getLogger().trace();
		// This needs no IDM_Database and declares no exceptions, so it can be asked before calling
		// getMonitoringController, which can throw.
		return MonitoringController.isUseable(database, conKey);
	}
}
