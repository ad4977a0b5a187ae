package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent	= "ManagementResources";
	private static final String loggerID			= ManagementResourcesPlugin.PLUGIN_ID;

	/**
	 * Built during class initialization, or by getLogger while it is null. If the core plugin lookup
	 * throws, initialize returns the field's current value.
	 */
	private static SdbLogger logger = initialize();

	public static SdbLogger getLogger() {
		if (logger == null) {
			logger = initialize();
		}
		return logger;
	}

	/**
	 * Uses the exception message as the log text and passes the exception along for its trace.
	 */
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
		} catch (Exception e) {
			return logger;
		}
	}
}
