package com.sap.sdb.tools.dbm.debug;

import com.sap.sdb.tools.dbm.DBMPlugin;

import org.eclipse.core.runtime.Platform;

public class Debug {
	//
	// Bundle options
	//
	private static final String OPTION_DEBUG = DBMPlugin.PLUGIN_ID+"/debug"; //$NON-NLS-1$
	
	//
	// public members
	//
	public static final boolean DEBUG = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));
	
	/**
	 * System.out debug information.
	 * @param text Debug text
	 */
	public static void debug(String text) {
		System.out.println("["+Thread.currentThread().getName()+"] "+text);
	}

}
