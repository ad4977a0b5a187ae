package com.sap.sdb.tools.ui.performance;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * performance analysis specific logger singleton.
 */
public class PaUiLog {

	/**
	 * Taken once when this class initializes; later changes to Activator's logger are not seen
	 * here.
	 */
	private static SdbLogger mLogger = Activator.getLogger();
	
				
	
	/**
	 * Gets the logger.
	 * @return the logger instance
	 */
	public static SdbLogger getLogger() {
		return mLogger;
	}
	
	/**
	 * Sets the logger.
	 * @param logger the logger to be used as a default logger from this point in time
	 */
	public static void setLogger(SdbLogger logger) {
		// Replaces the logger for every later getLogger call; Activator.getLogger is unaffected.
		mLogger = logger;
	}

}
