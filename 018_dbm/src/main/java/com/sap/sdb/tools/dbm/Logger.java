package com.sap.sdb.tools.dbm;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "DBM";
	private static final String loggerID = "com.sap.sdb.tools.dbm";
	
	/**
	 * Resolved once when the class loads. If the core plug-in lookup throws, the field stays null.
	 */
	private static SdbLogger logger = initialize();
	
	public static SdbLogger getLogger() {
		return logger;
	}
	
	public static void log(Exception e) {
		logger.error(e.getMessage(), e);
	}
	
	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent, loggerID);
		} catch (Exception ex) {
			return logger;
		}
	}
}
