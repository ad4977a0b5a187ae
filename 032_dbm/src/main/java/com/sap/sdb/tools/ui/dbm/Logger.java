package com.sap.sdb.tools.ui.dbm;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * Helper class to provide logging ability to DBM UI plugin
 */
public class Logger {

	private static final String loggerComponent = "UIDBM";
	private static final String loggerID = DBMUIPlugin.PLUGIN_ID;
	/**
	 * Resolved once when the class loads, and shared by every caller.
	 */
	private static SdbLogger logger = initialize();
	
	/**
	 * @return - SdbLogger instance
	 */
	public static SdbLogger getLogger() {
		return logger;
	}
	
	public static void log(Exception e){
		logger.error(e.getMessage(), e);
	}
	
	/**
	 * Exceptions from the core plugin are swallowed, so loading this class never fails here.
	 */
	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent, loggerID);
		} catch (Exception e) {
		}
		return logger;
	}	
	
}
