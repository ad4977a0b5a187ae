package com.sap.sdb.tools.resources.performance;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import org.eclipse.core.runtime.Plugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.sap.sdb.tools.resources.performance"; //$NON-NLS-1$

	// The plug-in logger, set before PaResLog copies it
	private static SdbLogger mPluginLogger;

	/**
	 * The constructor
	 */
	public Activator() throws SdbLoggingException {
		mPluginLogger = CorePlugin.getDefault().getPluginLogger("Performance Analysis", PLUGIN_ID); //$NON-NLS-1$
	}

	/**
	 * Method to retrieve the plug-in specific logger.
	 * 
	 * @return {@link SdbLogger} plug-in specific logger object
	 */
	public static SdbLogger getLogger() {
		return mPluginLogger;
	}
}
