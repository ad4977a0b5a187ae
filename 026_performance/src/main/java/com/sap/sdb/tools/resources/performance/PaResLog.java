/*
 * Holds one shared SdbLogger, first taken from Activator.getLogger(), which setLogger can replace.
 */
package com.sap.sdb.tools.resources.performance;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class PaResLog {
	
	private static SdbLogger mLogger = Activator.getLogger();
	
	public static SdbLogger getLogger() {
		return mLogger;
	}

	public static void setLogger(SdbLogger logger) {
		mLogger = logger;
	}

	
}
