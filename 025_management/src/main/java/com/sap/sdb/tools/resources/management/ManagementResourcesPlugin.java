/*
 * Plugin entry point that keeps shared static state: the instance the platform constructs, an
 * administration tree built on first use, and a single event manager. Callers register listeners
 * with an event mask, remove them by listener, and raise management events through static methods.
 * All of these calls share the same event manager.
 */
package com.sap.sdb.tools.resources.management;

import com.sap.sdb.tools.core.events.EventManager;
import com.sap.sdb.tools.core.events.IEventListener;
import com.sap.sdb.tools.resources.base.BaseResourcesPlugin;
import com.sap.sdb.tools.resources.base.ITree;
import com.sap.sdb.tools.resources.management.internal.AdministrationRoot;
import com.sap.sdb.tools.resources.management.internal.events.ManagementEventListenerEntry;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class ManagementResourcesPlugin extends Plugin {
	public static final String PLUGIN_ID = "com.sap.sdb.tools.resources.management";

	private static ManagementResourcesPlugin plugin;

	private static ITree treeAdministration = null;
	private static EventManager eventManager = new EventManager(); 

	public ManagementResourcesPlugin() {
		// Stores the instance so getDefault can return it; getDefault returns null until the
		// constructor has run.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	public static ManagementResourcesPlugin getDefault() {
		return plugin;
	}

	/**
	 * The first call creates the tree from the workspace, with an id made of the plugin id plus
	 * ".administration" and a new administration root; later calls return that same tree.
	 */
	public static ITree getTreeAdministration() {
		if (treeAdministration == null) {
			treeAdministration = BaseResourcesPlugin.getWorkspace().getNewTree(PLUGIN_ID + ".administration", new AdministrationRoot());
		}
		return treeAdministration;
	}
	
    /**
     * Wraps the listener and its mask in a management entry before adding it, while removal below
     * takes only the listener.
     */
    public static void addEventListener (IEventListener listener, int eventMask) {
    	eventManager.addListener(new ManagementEventListenerEntry(listener, eventMask));
    }

    public static void removeEventListener (IEventListener listener) {
    	eventManager.removeListener(listener);
    }

    public static void raiseEvent(IManagementEvent event) {
    	eventManager.raiseEvent(event);
    }
}
