package com.sap.sdb.tools.resources.repository;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.events.EventManager;
import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.core.internal.events.EventListenerEntry;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.ResourceImages;
import com.sap.sdb.tools.resources.repository.impl.RepLog;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class RepositoryResourcesPlugin extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.sap.sdb.tools.resources.repository";

	// User Management Type
	public static final String UM_TYPE_LOCAL_FOLDER = "REP_LOCAL_FOLDER";
	public static final String UM_TYPE_BASIC_AUTH_USER = "REP_BASIC_AUTH_USER";
	public static final String UM_TYPE_BASIC_AUTH_PWD = "REP_BASIC_AUTH_PWD";

	// User Management Type Name
	public static final String UM_TYPE_NAME_CONNECTED_LOCAL_FOLDER = "rep_connected_local";
	public static final String UM_TYPE_NAME_CONNECTED_REPOSITORIES = "rep_connected_reps";

	// User Management Property Names
	public static final String UM_PROPERTY_NAME_ALIAS = "rep_alias";
	public static final String UM_PROPERTY_NAME_BASEURL = "rep_baseurl";
	public static final String UM_PROPERTY_NAME_CONTAINER_TYPE = "rep_type";
	public static final String UM_PROPERTY_NAME_DBHOST = "rep_dbhost";
	public static final String UM_PROPERTY_NAME_DBNAME = "rep_dbname";
	public static final String UM_PROPERTY_NAME_DBUSER = "rep_dbuser";
	public static final String UM_PROPERTY_NAME_DBPWD = "rep_dbpwd";
	public static final String UM_PROPERTY_NAME_DBSCHEMA = "rep_dbschema";


	// User Management Property Values
	public static final String UM_VALUE_HTTP_CONTAINER = "rep_http";
	public static final String UM_VALUE_JDBC_CONTAINER = "rep_jdbc";

	// The shared instance
	private static RepositoryResourcesPlugin plugin;

	// Logger
	private static SdbLogger mLogger = null;

	// Event manager
	private static EventManager eventManager = new EventManager();

	/**
	 * The constructor
	 * @throws SdbLoggingException 
	 */
	public RepositoryResourcesPlugin() throws SdbLoggingException {
		// The shared instance is set here rather than in start, so getDefault returns null until
		// the framework has constructed the plug-in.
		plugin = this;
		// The logger also exists only after construction. RepLog copies it once when its class is
		// first loaded, so RepLog must not be loaded before this constructor runs, or it keeps
		// null for good.
		mLogger = CorePlugin.getDefault().getPluginLogger("Repository", RepositoryResourcesPlugin.PLUGIN_ID);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static RepositoryResourcesPlugin getDefault() {
		// Tracing goes through RepLog, which holds the logger this class had when RepLog was first
		// loaded.
		if (mLogger != null) {
			RepLog.getLogger().trace();
		}
		return plugin;
	}
	
	/**
	 * Returns the logger for the repository plug in
	 *
	 * @return the logger for the repository plug in
	 */
	public static SdbLogger getLogger() {
		return mLogger;
	}

	/**
	 * Returns an image descriptor for the image with the given id
	 *
	 * @param imageId the image id
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String imageId) {
		return ResourceImages.getImageDescriptor(imageId);
	}

	public static Image getImage(String imageId) {
		return ResourceImages.getImage(imageId);
	}
	
	/**
	 * The event manager is static and created when the class loads. Listeners can therefore
	 * register before the plug-in instance exists. The mask is stored with each listener in its
	 * entry.
	 */
	public static void addEventListener(IEventListener listener, int eventMask) {
		eventManager.addListener(new EventListenerEntry(listener, eventMask));
	}
	
	/**
	 * Removal is by listener only; the mask it was registered with is not needed.
	 */
	public static void removeEventListener(IEventListener listener) {
		eventManager.removeListener(listener);
	}
	
	/**
	 * Only repository drop events can be raised through the plug-in. The event manager passes them
	 * to the registered listeners.
	 */
	public static void raiseEvent(IRepositoryDropEvent event) {
		eventManager.raiseEvent(event);
	}
	
}
