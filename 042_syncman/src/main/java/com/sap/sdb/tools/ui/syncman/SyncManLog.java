package com.sap.sdb.tools.ui.syncman;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * SyncManLog is a class to write in log file
 */
public class SyncManLog 
{
	/**
	 * The logger is read once when the class initialises, so later changes in the plugin are not
	 * seen here.
	 */
	private static SdbLogger logger = SyncManUIPlugin.getLogger();
	
	public static SdbLogger getLogger()
	{
		return SyncManLog.logger;
	}
}
