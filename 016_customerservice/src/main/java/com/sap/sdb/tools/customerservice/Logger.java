/*
 * Holds one plugin logger for this component, obtained once when the class loads. getLogger
 * returns it, and log reports an exception's message together with the exception itself.
 */
package com.sap.sdb.tools.customerservice;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

public class Logger {
	private static final String loggerComponent = "CustomerService";
	private static final String loggerID = "com.sap.sdb.tools.customerservice";
	private static SdbLogger logger;
	
	static {
		logger = initialize();
	}
	
	public static SdbLogger getLogger() {
		return logger;
	}
	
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
