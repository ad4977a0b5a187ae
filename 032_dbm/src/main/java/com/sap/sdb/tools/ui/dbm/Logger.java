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
	 * Resolved when the class loads, or by getLogger while it is null, and shared by every caller.
	 */
	private static SdbLogger logger = initialize();
	
	/**
	 * @return - SdbLogger instance
	 */
	public static SdbLogger getLogger() {
		if (logger == null) {
			logger = initialize();
		}
		return logger;
	}
	
	public static void log(Exception e){
		SdbLogger current = getLogger();
		if (current != null) {
			current.error(e.getMessage(), e);
		} else {
			e.printStackTrace();
		}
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
