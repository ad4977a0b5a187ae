package com.sap.sdb.tools.resources.catalog;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.ICoreEvent;
import com.sap.sdb.tools.core.ICoreEventListener;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.catalog.preference.CatalogPreferences;
import com.sap.sdb.tools.usermanagement.UM_SessionAttributesSQL;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CatalogResourcesPlugin extends Plugin implements ICoreEventListener {

	public static final String PLUGIN_ID = "com.sap.sdb.tools.resources.catalog";
	public static final String Public_Name = "PUBLIC";
	
	/**
	 * Created when the class loads and shared by every plugin instance. coreEvent fills and clears
	 * it.
	 */
	private static CatalogPreferences preferences = new CatalogPreferences();

	//The shared instance.
	private static CatalogResourcesPlugin plugin;
	private static SdbLogger logger = null;

	/**
	 * The constructor.
	 * @throws SdbLoggingException 
	 */
	public CatalogResourcesPlugin() throws SdbLoggingException {
		super();
		// Set before the logger is fetched, so getDefault already returns this instance even if
		// fetching the logger throws.
		plugin = this;

		// Needs CorePlugin to be active. If the logger cannot be obtained, the constructor throws
		// SdbLoggingException.
		logger = CorePlugin.getDefault().getPluginLogger(
				"Catalog Plugin",
				PLUGIN_ID);

	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// createInstance throws IllegalStateException if an instance already exists, so every
		// start must be paired with a stop.
		Resources.createInstance();
		
		// Registered only after the image cache exists. stop removes the listener again.
		CorePlugin.getDefault().getCoreEventManager().addListener(this, 15);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Disposes all cached images. The listener stays registered until the next line.
		Resources.destroyInstance();		
		
		CorePlugin.getDefault().getCoreEventManager().removeListener(this);
	}

	/**
	 * Returns the shared instance.
	 */
	public static CatalogResourcesPlugin getDefault() {

		return plugin;
	}

	public static SdbLogger getLogger() {

		return logger;

	}

	/**
	 * Builds a new object on each call. autocommit is passed through unchanged, and the timeout is
	 * the string "0".
	 */
	public static UM_SessionAttributesSQL getDefaultSessionProperties(
			String autocommit) {

		UM_SessionAttributesSQL sessionProps = new UM_SessionAttributesSQL();
		sessionProps.setAutocommit(autocommit);
		sessionProps.setIsolation("TRANSACTION_READ_COMMITTED"); // $NON-NLS-1$
		sessionProps.setSqlMode("INTERNAL"); // $NON-NLS-1$
		sessionProps.setTimeout("0"); // $NON-NLS-1$
		return sessionProps;
	}	

	public static CatalogPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * Event types other than 1 and 2 are ignored. A type 1 event does nothing while preferences
	 * are already held.
	 */
	public void coreEvent(ICoreEvent event) {
		// event type 1 loads the preferences once, event type 2 drops them
		if(event.getType() == 1 && !preferences.hasPreferences()) {
			preferences.getPreferences();
			preferences.loadPreferences();
		}
		if(event.getType() == 2) {
			preferences.unsetPreferences();
		}		
	}


}
