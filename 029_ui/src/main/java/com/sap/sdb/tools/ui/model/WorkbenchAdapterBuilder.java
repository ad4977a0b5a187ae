/*
 * Registers a WorkbenchAdapterFactory for IResource with the platform adapter manager, keeping the
 * factory in a static field so unregister removes that same instance.
 */
package com.sap.sdb.tools.ui.model;

import com.sap.sdb.tools.resources.base.IResource;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

public class WorkbenchAdapterBuilder {
	private static IAdapterFactory factory = null;
	
	public static void register() {
		IAdapterManager manager = Platform.getAdapterManager();
		
		factory = new WorkbenchAdapterFactory();		
		manager.registerAdapters(factory, IResource.class);
	}
	
	/**
	 * Removes whatever factory the field holds, so it depends on register having run first.
	 */
	public static void unregister() {
		IAdapterManager manager = Platform.getAdapterManager();
		manager.unregisterAdapters(factory);
	}
}
