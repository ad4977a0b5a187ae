package com.sap.sdb.tools.analysis.performance.base.dbaccess;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.sap.sdb.analysis.performance.base.dbaccess"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	// The plug-in logger
	private static SdbLogger mPluginLogger;

	/**
	 * The constructor
	 */
	public Activator() throws SdbLoggingException{
		// Assigned first, so getDefault returns this instance even if obtaining the logger on the
		// next line throws.
		plugin = this;
		// Must be set before PaDbaLog is first used, because PaDbaLog copies this logger only
		// once, when its class initializes.
		mPluginLogger = CorePlugin.getDefault().getPluginLogger("Performance Analysis", PLUGIN_ID); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		PaDbaLog.getLogger().trace();
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		PaDbaLog.getLogger().trace();
		// Cleared before super.stop, so getDefault returns null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		PaDbaLog.getLogger().trace();
		return plugin;
	}
	
	/**
	 * Method to retrieve the plug-in specific logger.
	 * 
	 * @return {@link SdbLogger} plug-in specific logger object
	 */
	public static SdbLogger getLogger(){
		// Null until the constructor has run.
		return mPluginLogger;
	}
}
