/*
 * Eclipse plugin base class that records each instance in a static table keyed by its concrete
 * class, so getSingleton returns the latest constructed instance of that class, or null if none.
 * Logging and resource lookups are delegated to a helper built in the constructor.
 */
package com.sap.sdb.tools.core.plugin;

import com.sap.sdb.tools.core.logging.SdbLogger;

import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;

public abstract class DBStudioPlugin extends Plugin implements IDBStudioPlugin {

	/****************************************
	 * Plugin singleton instances
	 ****************************************/

	private static Hashtable sPluginSingletons = new Hashtable();

	protected static DBStudioPlugin getSingleton(Class pluginClass) {
		return (DBStudioPlugin)sPluginSingletons.get(pluginClass);
	}

	private BaseDBStudioPlugin myBasePlugin;

	public DBStudioPlugin() {
		// The helper calls getPluginID and getPluginName on this object while the superclass
		// constructor runs, before subclass fields are initialized, so those methods must not rely
		// on subclass instance fields.
		sPluginSingletons.put(this.getClass(), this);
		myBasePlugin = new BaseDBStudioPlugin(this);
	}

	public SdbLogger getLogger() {
		return myBasePlugin.getLogger();
	}

	public String getResource(String key) {
		return myBasePlugin.getResource(key);
	}

}
