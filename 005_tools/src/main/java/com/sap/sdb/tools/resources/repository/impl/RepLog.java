/*
 * Keeps the repository plug-in logger, read once when this class loads, for the trace and error
 * calls made across the repository classes.
 */
package com.sap.sdb.tools.resources.repository.impl;

import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.resources.repository.RepositoryResourcesPlugin;

public class RepLog {

	private static SdbLogger mLogger = RepositoryResourcesPlugin.getLogger();

	public static SdbLogger getLogger() {
		return mLogger;
	}

}
