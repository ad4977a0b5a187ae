package com.sap.sdb.tools.core.ui.logging;

import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * The Logger class provides the SdbLogger
 * of this plugin
 */
public class Logger {

	/**
	 * Class loading calls LoggingUIPlugin.getLogger, so LoggingUIPlugin must be constructed before
	 * Logger is first used.
	 */
	private static SdbLogger mLogger = LoggingUIPlugin.getLogger(); // $codepro.audit.disable debuggingCode

	// $codepro.audit.disable debuggingCode
	/**
	 * Get the sdblogger specific to this plugin.
	 *
	 * @return SdbLogger instance with a Domain and an Owner
	 */
	public static SdbLogger getLogger() {
		return mLogger;
	}
}
