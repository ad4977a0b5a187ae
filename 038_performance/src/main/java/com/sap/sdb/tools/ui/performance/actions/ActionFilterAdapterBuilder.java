/*
 * Installs an ActionFilterAdapterFactory with the platform adapter manager for ConnectionKey, so
 * that the workbench can adapt connection keys to IActionFilter. register keeps the factory in a
 * static field, and unregister later hands that same factory back, so the calls must come in that
 * order.
 */
package com.sap.sdb.tools.ui.performance.actions;

import com.sap.sdb.tools.resources.usermanagement.impl.ConnectionKey;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

/**
 * Adapter builder to generate adapters for connection key objects.
 */
public class ActionFilterAdapterBuilder {
	
	private static IAdapterFactory factory;
	
	public static void register() {
		IAdapterManager manager = Platform.getAdapterManager();
		factory = new ActionFilterAdapterFactory();
		manager.registerAdapters(factory, ConnectionKey.class);
	}
	public static void unregister() {
		IAdapterManager manager = Platform.getAdapterManager();
		manager.unregisterAdapters(factory);
	}

}
