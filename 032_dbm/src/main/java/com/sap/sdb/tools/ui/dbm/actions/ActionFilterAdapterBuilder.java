/*
 * Installs and removes a single adapter factory with the platform adapter manager for MaxDB
 * database resources, databases and backup history items. The factory lives in a static field, so
 * register must run before unregister, and unregister removes whichever factory the latest
 * register stored.
 */
package com.sap.sdb.tools.ui.dbm.actions;

import com.sap.sdb.tools.databasemanagement.IDM_BackupHistoryItem;
import com.sap.sdb.tools.resources.management.IDatabasesDatabase;
import com.sap.sdb.tools.resources.usermanagement.IDatabaseMaxDB;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

public class ActionFilterAdapterBuilder {

	private static IAdapterFactory factory = null;
	
	public ActionFilterAdapterBuilder() {
	}
	
	public static void register() {
		IAdapterManager adapterManager = Platform.getAdapterManager();
		factory = new ActionFilterAdapterFactory();
		adapterManager.registerAdapters(factory, IDatabaseMaxDB.class);
		adapterManager.registerAdapters(factory, IDatabasesDatabase.class);
		adapterManager.registerAdapters(factory, IDM_BackupHistoryItem.class);
	}
	
	public static void unregister() {
		IAdapterManager adapterManager = Platform.getAdapterManager();
		adapterManager.unregisterAdapters(factory);
	}
	
}
