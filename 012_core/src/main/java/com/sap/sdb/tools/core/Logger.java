package com.sap.sdb.tools.core;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "Core";
	private static final String loggerID = "com.sap.sdb.tools.core";
	private static SdbLogger logger = initialize();

	public static SdbLogger getLogger() {
		return logger;
	}

	public static void log(Exception e) {
		logger.error(e.getMessage(), e);
	}

	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent,
					loggerID);
		} catch (Exception e) {
			return logger;
		}
	}
}
