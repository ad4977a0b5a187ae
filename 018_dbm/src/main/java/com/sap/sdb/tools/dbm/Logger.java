package com.sap.sdb.tools.dbm;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "DBM";
	private static final String loggerID = "com.sap.sdb.tools.dbm";
	
	/**
	 * Resolved when the class loads. If the core plug-in lookup throws, the field stays null until
	 * getLogger resolves it.
	 */
	private static SdbLogger logger = initialize();
	
	public static SdbLogger getLogger() {
		if (logger == null) {
			logger = initialize();
		}
		return logger;
	}
	
	public static void log(Exception e) {
		SdbLogger current = getLogger();
		if (current != null) {
			current.error(e.getMessage(), e);
		} else {
			e.printStackTrace();
		}
	}
	
	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent, loggerID);
		} catch (Exception ex) {
			return logger;
		}
	}
}
