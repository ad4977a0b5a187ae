/*
 * Contract for plugins exposing an ID, a name, a logger and resource strings.
 */
package com.sap.sdb.tools.core.plugin;

import com.sap.sdb.tools.core.logging.SdbLogger;

public interface IDBStudioPlugin {

	public String getPluginID();

	public String getPluginName();

	public SdbLogger getLogger();

	public String getResource(String key);

}
