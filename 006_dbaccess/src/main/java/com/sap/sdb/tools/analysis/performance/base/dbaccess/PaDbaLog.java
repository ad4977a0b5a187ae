/*
 * Holds a static logger, seeded from Activator.getLogger() at class load and replaceable through
 * setLogger.
 */
package com.sap.sdb.tools.analysis.performance.base.dbaccess;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class PaDbaLog {
	
	// The plug-in logger
	private static SdbLogger mLogger = Activator.getLogger();
	
	public static SdbLogger getLogger() {
		return mLogger;
	}
	
	public static void setLogger( SdbLogger logger ) {
		mLogger = logger;
	}

}
