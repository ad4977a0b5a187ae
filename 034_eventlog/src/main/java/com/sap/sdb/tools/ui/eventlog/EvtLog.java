/*
 * Holds the event log plugin's logger, copied once when this class is first initialized.
 */
package com.sap.sdb.tools.ui.eventlog;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class EvtLog {

	private static SdbLogger mLogger;

	public static SdbLogger getLogger() {
		return mLogger;
	}

	static {
		mLogger = EventlogPlugin.getLogger();
	}

}
