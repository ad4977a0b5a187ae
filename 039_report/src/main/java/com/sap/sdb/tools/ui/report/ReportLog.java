package com.sap.sdb.tools.ui.report;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * Logging facilities of the Report plugin
 *
 */
public class ReportLog {
	/**
	 * Fetched once when this class loads; later plugin logger changes are not seen.
	 */
	private static 	SdbLogger logger = ReportUIPlugin.getLogger();

	/**
	 * Returns the logger
	 * @return logger
	 */
	public static SdbLogger getLogger() {
		return logger;
	}
}
