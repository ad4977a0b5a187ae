package com.sap.sdb.tools.core.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "UI";
	private static final String loggerID = "com.sap.sdb.tools.core.ui";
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

	/**
	 * This runs during static initialization and again from getLogger while the field is null, so
	 * on failure it returns the field's current value, which is null.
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
