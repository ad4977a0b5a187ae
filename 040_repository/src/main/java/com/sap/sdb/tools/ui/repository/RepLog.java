/*
 * Gives classes one shared logger taken from the repository UI plugin.
 */
package com.sap.sdb.tools.ui.repository;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class RepLog {
	
	private static SdbLogger mLogger = RepositoryUIPlugin.getLogger();
	
	public static SdbLogger getLogger(){
		return mLogger;
	}

}
