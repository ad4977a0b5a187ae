package com.sap.sdb.tools.ui.dbm.base;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * The Logger for the DBM Base Plug-In
 * 
 */
public class Logger {

	/** The logger */
	private static SdbLogger logger;

	/*
	 * Logger component
	 */
	private static final String loggerComponent = "BASEUIDBM";

	/*
	 * Unique logger ID
	 */
	private static final String loggerID = "com.sap.sdb.tools.ui.dbm.base";

	/**
	 * Gets the logger
	 * 
	 */
	public static SdbLogger getLogger() {
		return logger;
	}

	/**
	 * Initialize
	 */
	private static SdbLogger initialize() {
		try {
			// Any failure from the core plug-in is swallowed here, and the field's current value
			// is returned instead.
			return CorePlugin.getDefault().getPluginLogger(loggerComponent,
					loggerID);
		} catch (Exception e) {
		}
		return logger;
	}

	/**
	 * Initialize the logger
	 * 
	 */
	static {
		// Resolved once when the class loads. getLogger never retries.
		logger = initialize();
	}

	/**
	 * Log an Exception
	 * 
	 * @param e
	 *            The exception
	 */
	public static void log(Exception e) {
		logger.error(e.getMessage(), e);
	}
}
