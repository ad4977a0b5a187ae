package com.sap.sdb.tools.ui.explorer;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * Wrapper class for the plug-in logger.
 */
public class Logger {

	private static final String loggerComponent = "UIExplorer";
	private static final String loggerID = ExplorerUIPlugin.PLUGIN_ID;
	/**
	 * Declared after loggerID, which is not a compile-time constant. Static initializers run in
	 * textual order, so moving this line above loggerID would make initialize() read it as null.
	 */
	private static SdbLogger logger = initialize();
	
	/**
	 * Return a reference to the plugin SdbLogger.
	 * 
	 * @return the logger.
	 */
	public static SdbLogger getLogger() {
		if (logger == null) {
			logger = initialize();
		}
		return logger;
	}
	
	/**
	 * Delegates to the current SdbLogger.
	 * 
	 * @param e the exception.
	 */
	public static void log(Exception e) {
		// The exception's message may be null. The exception itself is always passed along.
		SdbLogger current = getLogger();
		if (current != null) {
			current.error(e.getMessage(), e);
		} else {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initializes the logger.
	 * 
	 * @return the logger instance.
	 */
	private static SdbLogger initialize() {
		try {
			return CorePlugin.getDefault().getPluginLogger(loggerComponent, loggerID);
		}
		catch (Exception e) {
			// fall back to the current logger
		}
		
		return logger;
	}
	
}
