/*
 * Exposes the catalog plugin's logger, read once into a static field when this class initializes.
 */
package com.sap.sdb.tools.resources.catalog;

import com.sap.sdb.tools.core.logging.SdbLogger;

public class CatalogLog {

	private static SdbLogger logger = CatalogResourcesPlugin.getLogger();

	public static SdbLogger getLogger() {

		return logger;
	}

}
