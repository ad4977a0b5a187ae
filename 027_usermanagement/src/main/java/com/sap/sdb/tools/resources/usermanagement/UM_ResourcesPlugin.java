package com.sap.sdb.tools.resources.usermanagement;

import com.sap.sdb.tools.resources.base.IResource;
import com.sap.sdb.tools.resources.usermanagement.impl.ConnectedUser;
import com.sap.sdb.tools.resources.usermanagement.impl.World;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.util.BundleUtility;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * This is the core plug-in class that is opens up
 * the plug-ins functions to the SDB tools.
 * 
 *
 */
public class UM_ResourcesPlugin extends Plugin {
	
	/**
	 * The ID of this plugin.
	 * <br> <b> Note </b> this value has to be exactly the same as the plugin id
	 */
	public static final String PLUGIN_ID = "com.sap.sdb.tools.resources.usermanagement";
	
	/**
	 * The number to fetch items on single requests.
	 */
	public static final int MAX_FETCH_ITEMS = 20;
	
	/**
	 * ID for Connected User category.
	 */
	public static final int CATEGORY_CONNECTED_USER = 1000;
	
	/**
	 * ID for Users category.
	 */
	public static final int CATEGORY_USERS = 1001;
	
	/**
	 * ID for Roles category.
	 */
	public static final int CATEGORY_ROLES = 1002;
	
	/**
	 * ID for Permission category.
	 */
	public static final int CATEGORY_PERMISSIONS = 1003;
	
	/**
	 * ID for Objecttypes category.
	 */
	public static final int CATEGORY_OBJECT_TYPES = 1004;
	
	/**
	 * Singleton reference.
	 */
	private static UM_ResourcesPlugin plugin;
	
	/**
	 * Store all worlds that have been started.
	 */
	private static Vector worldList = new Vector();
	
	/**
	 * Create / initialize the plugin, if necessary.
	 */
	public UM_ResourcesPlugin() {
		// The platform creates the plugin instance, and getDefault returns it. Until that happens,
		// getDefault returns null.
		plugin = this;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}
	
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
	
	/**
	 * Provide singleton.
	 * 
	 * @return	UM_ResourcesPlugin instance
	 */
	public static UM_ResourcesPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Utility method to retrieve an image as an ImageDescriptor from the specified plugin and image file path.
	 * 
	 * @param pluginId ID of a plugin (non-<code>null</code>)
	 * @param imageFilePath image file path (non-<code>null</code>)
	 * @return ImageDescriptor constructed from the image file path or <code>null</code> if the requested image could not be found.
	 */
	public static ImageDescriptor imageDescriptorFromPlugin(final String pluginId, final String imageFilePath) {
		// Null arguments throw instead of returning null, so a null result always means the image
		// was not found.
		if (pluginId == null || imageFilePath == null) { throw new IllegalArgumentException(); }
		final Bundle bundle = Platform.getBundle(pluginId);
		// Returns null when the bundle is missing or not ready.
		if (!BundleUtility.isReady(bundle)) { return null; }
		URL fullPathString = BundleUtility.find(bundle, imageFilePath);
		// A path not found in the bundle is tried as a complete URL, such as a file: URL. A
		// malformed URL gives null.
		if (fullPathString == null) {
			try { fullPathString = new URL(imageFilePath); }
			catch (MalformedURLException e) { return null; }
		}
		if (fullPathString == null) { return null; }
		return ImageDescriptor.createFromURL(fullPathString);
	}
	
	/**
	 * Register a new world to this plug-in.
	 * 
	 * @param world	new world to register
	 */
	public static void registerWorld(World world) {
		// Worlds are never removed from the list. getCurrentWork and getFirstWorld only use the
		// first world registered.
		worldList.add(world);
	}
	
	/**
	 * Get the 'Current Work' resource of the first registered world.
	 * 
	 * @return	current work resource or <code>null</code> if not initialized
	 */
	public static ICurrentWork getCurrentWork() {
		// Only the first world is searched, two levels deep: its ConnectedUser children, then
		// their children. The first ICurrentWork found is returned, and null if there is none.
		if (worldList.isEmpty()) { return null; }
		final World resWorld = (World)worldList.firstElement();
		IResource[] ressourcesWorld = resWorld.getChildren();
		for (int i = 0; i < ressourcesWorld.length; ++i) {
			final IResource res = ressourcesWorld[i];
			if (res instanceof ConnectedUser) {
				final ConnectedUser resConnectedUser = (ConnectedUser)res;
				final IResource[] resourcesConnectedUser = resConnectedUser.getChildren();
				for (int j = 0; j < resourcesConnectedUser.length; ++j) {
					final IResource resChild = resourcesConnectedUser[j];
					if (resChild instanceof ICurrentWork) {
						return (ICurrentWork)resChild;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null until a world has been registered.
	 */
	public static World getFirstWorld() {
		if (worldList.isEmpty()) { return null; }
		final World resWorld = (World)worldList.firstElement();
		return resWorld;
	}
	
	public static void showException(String message) {
		// Passes a null parent shell. The SWT dialog blocks until it is closed, and it must be
		// opened on the UI thread.
		MessageDialog.openError(null, "Problem Occurred", message + "\nSee Window->Show View->Event Log Viewer for more details");
	}
	
	public static void showException() {
		MessageDialog.openError(null, "Problem Occurred", "See Window->Show View->Event Log Viewer for more details");
	}
}
