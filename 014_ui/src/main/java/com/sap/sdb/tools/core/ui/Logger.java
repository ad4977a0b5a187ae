package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "UI";
	private static final String loggerID = "com.sap.sdb.tools.core.ui";
	private static SdbLogger logger = initialize();

	public static SdbLogger getLogger() {
		return logger;
	}

	public static void log(Exception e) {
		logger.error(e.getMessage(), e);
	}

	/**
	 * This runs during static initialization, so on failure it returns the field's current value,
	 * which is null.
	 */
	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent,
					loggerID);
		} catch (Exception e) {
			return logger;
		}
	}
}
