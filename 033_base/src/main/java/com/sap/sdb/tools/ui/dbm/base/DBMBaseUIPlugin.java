package com.sap.sdb.tools.ui.dbm.base;

import com.sap.sdb.tools.ui.dbm.base.util.DatabaseItemManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The DBM Base UI Plug-In main class.
 * 
 */
public class DBMBaseUIPlugin extends AbstractUIPlugin {

	/** The unique plug-in ID */
	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.dbm.base";

	/** The default plug-in instance */
	private static DBMBaseUIPlugin plugin;

	/** The database item manager */
	private static DatabaseItemManager databaseItemManager = null;

	/**
	 * The constructor.
	 */
	public DBMBaseUIPlugin() {
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The manager is created as part of startup rather than on first use.
		super.start(context);
		// initialize the database item manager
		getDatabaseItemManager();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The manager is disposed and cleared before super.stop, so a later getDatabaseItemManager
		// call builds a new one instead of returning the disposed instance.
		plugin = null;
		if (databaseItemManager != null) {
			databaseItemManager.dispose();
			databaseItemManager = null;
		}
		super.stop(context);
	}

	/**
	 * Returns the default plug-in instance.
	 */
	public static DBMBaseUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the database item manager
	 */
	public static DatabaseItemManager getDatabaseItemManager() {
		// Lazily created. This is also reached after stop has cleared the field.
		if (databaseItemManager == null)
			databaseItemManager = new DatabaseItemManager();
		return databaseItemManager;
	}

}
