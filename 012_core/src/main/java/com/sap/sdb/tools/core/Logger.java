/*
 * Static error logger of the core: it takes its SdbLogger from the core plug-in and prints the
 * stack trace when none is available.
 */
package com.sap.sdb.tools.core;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "Core";
	private static final String loggerID = "com.sap.sdb.tools.core";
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
			return CorePlugin.getDefault().getPluginLogger(loggerComponent,
					loggerID);
		} catch (Exception e) {
			// On any failure, such as before start, keeps the current value, null at first, so
			// getLogger tries again on its next call.
			return logger;
		}
	}
}
