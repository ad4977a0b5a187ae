package com.sap.sdb.tools.ui;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;

/**
 * Provides access to the {@link SdbLogger}.
 */

public class Logger {
	///////////////////////////////////////////////////////////////////////////
	//                               Constants
	///////////////////////////////////////////////////////////////////////////
	private static final String loggerComponent = "UI";			//$NON-NLS-1$
    /**
     * The component and ID passed to the core plugin select which plugin logger is returned.
     */
    private static final String loggerID = "com.sap.sdb.tools.ui";	//$NON-NLS-1$
///////////////////////////////////////////////////////////////////////////
    //                               Fields
	///////////////////////////////////////////////////////////////////////////
    private static SdbLogger logger = initialize();

	///////////////////////////////////////////////////////////////////////////
	//                             Public methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Returns the logger for the UI plugin.
	 * @return the SdbLogger for the UI plugin.
	 */
	public static SdbLogger getLogger() {
		if (logger == null) {
			logger = initialize();
		}
		return logger;
	}
	
	public static void log(Exception exception) {
		// The exception message is used as the log text, and the exception itself is logged with
		// it.
		SdbLogger current = getLogger();
		if (current != null) {
			current.error(exception.getMessage(), exception);
		} else {
			exception.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	//                            Helper methods
	///////////////////////////////////////////////////////////////////////////
	
	private static SdbLogger initialize() {
		try {
			// The logger is fetched during static initialization, or by getLogger while it is
			// null. getLogger and log then reuse this instance.
			return CorePlugin.getDefault().getPluginLogger(loggerComponent, loggerID);
		} catch (Exception exception) {
			return logger;
		}
	}
}
