/*
 * Reads the plugin's tracing switches from the Eclipse debug options once, when the class is
 * loaded, and exposes them as constant flags. It also offers a printer that prefixes each message
 * with the current thread name. The flags and the printer are independent: debug itself checks no
 * flag and always prints.
 */
package com.sap.sdb.tools.ui.dbm.debug;

import org.eclipse.core.runtime.Platform;

/**
 * Debug messages
 */
public class Debug {

	private static final String OPTION_DEBUG = "com.sap.sdb.tools.ui.dbm/debug";

	private static final String OPTION_DEBUG_ACTIONS = "com.sap.sdb.tools.ui.dbm/debug/actions";
	private static final String OPTION_DEBUG_DECORATORS = "com.sap.sdb.tools.ui.dbm/debug/decorators";
	private static final String OPTION_DEBUG_EDITORS = "com.sap.sdb.tools.ui.dbm/debug/editors";
	private static final String OPTION_DEBUG_EDITORS_SECTIONS = "com.sap.sdb.tools.ui.dbm/debug/editors/sections";

	/**
	 * Plugin debug enabled
	 */

	public final static boolean DEBUG;

	static {
		// getDebugOption returns null when the option is unset or the platform is not running in
		// debug mode. equalsIgnoreCase(null) is false, so the flag then stays false; only the text
		// true, in any letter case, turns it on.
		String value = Platform.getDebugOption(OPTION_DEBUG);
		DEBUG = Boolean.TRUE.toString().equalsIgnoreCase(value);
	}
	
	public final static boolean DEBUG_ACTIONS;

	static {
		String value = Platform.getDebugOption(OPTION_DEBUG_ACTIONS);
		DEBUG_ACTIONS = Boolean.TRUE.toString().equalsIgnoreCase(value);
	}

	public final static boolean DEBUG_DECORATORS;

	static {
		String value = Platform.getDebugOption(OPTION_DEBUG_DECORATORS);
		DEBUG_DECORATORS = Boolean.TRUE.toString().equalsIgnoreCase(value);
	}

	public final static boolean DEBUG_EDITORS;
	static {
		String value = Platform.getDebugOption(OPTION_DEBUG_EDITORS);
		DEBUG_EDITORS = Boolean.TRUE.toString().equalsIgnoreCase(value);
	}
	public final static boolean DEBUG_EDITORS_SECTIONS;
	static {
		String value = Platform.getDebugOption(OPTION_DEBUG_EDITORS_SECTIONS);
		DEBUG_EDITORS_SECTIONS = Boolean.TRUE.toString().equalsIgnoreCase(value);
	}

	/**
	 * Prints specified message to standard output
	 * 
	 * @param text
	 *            Message text
	 */
	public static void debug(String text) {
		// Prints unconditionally; the thread prefix, as in [main] text, shows which thread
		// produced the message.
		System.out.println("[" + Thread.currentThread().getName() + "] " + text);
	}
}
