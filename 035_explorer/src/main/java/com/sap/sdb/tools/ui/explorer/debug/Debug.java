/*
 * Reads this plug-in's two Eclipse debug options once, when the class loads, into boolean flags,
 * and prints messages to the console prefixed with the calling thread's name.
 */
package com.sap.sdb.tools.ui.explorer.debug;

import com.sap.sdb.tools.ui.explorer.ExplorerUIPlugin;

import org.eclipse.core.runtime.Platform;

/**
 * Class enabling debug
 * 
 */
public class Debug {
	private static final String OPTION_DEBUG = ExplorerUIPlugin.PLUGIN_ID + "/debug";
	private static final String OPTION_DEBUG_DATABASEITEMMANAGER = ExplorerUIPlugin.PLUGIN_ID + "/debug/databaseitemmanager";

	/**
	 * Only the option value "true", in any letter case, sets a flag; an absent option returns
	 * null, which compares as false.
	 */
	public static final boolean DEBUG = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));
	public static final boolean DEBUG_DATABASEITEMMANAGER = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_DATABASEITEMMANAGER));

	/**
	 * Verbose log for debugging
	 * 
	 * @param text
	 */
	public static void debug(String text) {
		System.out.println("[" + Thread.currentThread().getName() + "] " + text); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
