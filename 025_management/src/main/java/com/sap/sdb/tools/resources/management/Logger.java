package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent	= "ManagementResources";
	private static final String loggerID			= ManagementResourcesPlugin.PLUGIN_ID;

	/**
	 * Built once during class initialization. If the core plugin lookup throws, initialize returns
	 * the field's current value.
	 */
	private static SdbLogger logger = initialize();

	public static SdbLogger getLogger() {
		return logger;
	}

	/**
	 * Uses the exception message as the log text and passes the exception along for its trace.
	 */
	public static void log(Exception e) {
		logger.error(e.getMessage(), e);
	}

	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent, loggerID);
		} catch (Exception e) {
			return logger;
		}
	}
}
