/*
 * Plugin activator that keeps a static handle to its single instance and a static logger obtained
 * from the core plugin at construction. The constructor must run before getDefault or getLogger,
 * since both call trace on that logger; stop clears the instance handle, so getDefault returns
 * null afterwards. Image lookups are delegated to the shared resource images, and
 * getPluginBasePath resolves the bundle root to a local file path.
 */
package com.sap.sdb.tools.ui.eventlog;

import com.sap.sdb.tools.analysis.trace.model.api.TMFileNotFoundException;
import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;
import com.sap.sdb.tools.resources.ResourceImages;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class EventlogPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.sap.sdb.tools.ui.eventlog";

	private static EventlogPlugin plugin;

	private static SdbLogger mPluginLogger;

	public EventlogPlugin() throws SdbLoggingException {
		plugin = this;
		mPluginLogger = CorePlugin.getDefault().getPluginLogger("EventLog", PLUGIN_ID);
		mPluginLogger.trace();
	}

	public void start(BundleContext context) throws Exception {
		mPluginLogger.trace();
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		mPluginLogger.trace();
		super.stop(context);
		plugin = null;
	}

	public static EventlogPlugin getDefault() {
		mPluginLogger.trace();
		return plugin;
	}

	public static SdbLogger getLogger() {
		mPluginLogger.trace();
		return mPluginLogger;
	}

	public static ImageDescriptor getImageDescriptor(String imageId) {
		return ResourceImages.getImageDescriptor(imageId);
	}
	
	public static Image getImage(String imageId) {
		return ResourceImages.getImage(imageId);
	}

	
	public String getPluginBasePath() throws TMFileNotFoundException {
		// The bundle's root entry is converted to a local URL; an IOException there is rethrown as
		// TMFileNotFoundException with the cause kept.
		URL url = getBundle().getEntry("/");
		String path = null;
		try {
			path = Platform.asLocalURL(url).getFile();
		} catch (IOException e) {
			throw new TMFileNotFoundException("Could not locate Plugin base path (EventlogUIPlugin)", e);
		}
		return path;
	}
	
	
}
