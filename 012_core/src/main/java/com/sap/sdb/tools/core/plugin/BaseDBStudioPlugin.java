/*
 * Loads a resource bundle and obtains a logger for one plugin, setting either to null when it
 * cannot be obtained, so callers of getResourceBundle and getLogger must handle null. getResource
 * then looks up text by key and falls back to returning the key itself.
 */
package com.sap.sdb.tools.core.plugin;

import com.sap.sdb.tools.core.CorePlugin;
import com.sap.sdb.tools.core.logging.SdbLogger;
import com.sap.sdb.tools.core.logging.SdbLoggingException;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BaseDBStudioPlugin {

	private ResourceBundle myResourceBundle = null;
	private SdbLogger myLogger = null;

	public BaseDBStudioPlugin(IDBStudioPlugin plugin) {

		try {
			// The bundle base name is the plugin ID plus ".resources", so an ID "a.b" loads
			// "a.b.resources" through the plugin's own class loader in the default locale.
			myResourceBundle = ResourceBundle.getBundle(plugin.getPluginID()+".resources",
					Locale.getDefault(),
					plugin.getClass().getClassLoader());
		}
		catch (MissingResourceException x) {
			myResourceBundle = null;
		}

		// init logger
		try {
			myLogger = CorePlugin.getDefault().getPluginLogger(plugin.getPluginName(), plugin.getPluginID());
		}
		catch (SdbLoggingException e) {
			myLogger = null;
		}
	}

	public String getResource(String key) {
		String value = null;
		ResourceBundle bundle = getResourceBundle();

		try {
			if (bundle != null) {
				value = bundle.getString(key);
			}
			else {
				value = key;
			}
		}
		catch (MissingResourceException e) {
			value = key;
		}

		return value;

	}

	public ResourceBundle getResourceBundle() {
		return myResourceBundle;
	}

	public SdbLogger getLogger() {
		return myLogger;
	}

}
