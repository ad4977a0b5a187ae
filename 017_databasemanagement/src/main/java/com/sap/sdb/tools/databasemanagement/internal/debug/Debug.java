package com.sap.sdb.tools.databasemanagement.internal.debug;

import org.eclipse.core.runtime.Platform;

/**
 * Debug Tracing
 * <p>
 * In Eclipse Run/Debug Configuration tab: Tracing
 * </p>
 * <p>
 * Options are read from the platform debug options; outside a running
 * platform every option is enabled.
 */
public class Debug {
	private final static String PLUGIN_ID = "com.sap.sdb.tools.core.databasemanagement"; //$NON-NLS-1$
	private final static String OPTION_DEBUG = PLUGIN_ID + "/debug"; //$NON-NLS-1$
	private final static String OPTION_DEBUG_DBM = PLUGIN_ID + "/debug/dbm"; //$NON-NLS-1$
	private final static String OPTION_DEBUG_ACTIONS = PLUGIN_ID
			+ "/debug/actions"; //$NON-NLS-1$
	private final static String OPTION_DEBUG_COMMANDS = PLUGIN_ID
			+ "/debug/commands"; //$NON-NLS-1$
	private final static String OPTION_DEBUG_MONITOR = PLUGIN_ID
			+ "/debug/monitor"; //$NON-NLS-1$
	private final static String OPTION_DEBUG_EVENTMANAGER = PLUGIN_ID
			+ "/debug/eventmanager"; //$NON-NLS-1$
	private final static String OPTION_DEBUG_PROPERTIES = PLUGIN_ID
			+ "/debug/properties"; //$NON-NLS-1$

	/**
	 * Each flag is read once, when the class is loaded; changing tracing options afterwards does
	 * not change these constants.
	 */
	public static final boolean DEBUG = initializeOption(OPTION_DEBUG);
	public static final boolean DEBUG_DBM = initializeOption(OPTION_DEBUG_DBM);
	public static final boolean DEBUG_ACTIONS = initializeOption(OPTION_DEBUG_ACTIONS);
	public static final boolean DEBUG_COMMANDS = initializeOption(OPTION_DEBUG_COMMANDS);
	public static final boolean DEBUG_MONITOR = initializeOption(OPTION_DEBUG_MONITOR);
	public static final boolean DEBUG_EVENTMANAGER = initializeOption(OPTION_DEBUG_EVENTMANAGER);
	public static final boolean DEBUG_PROPERTIES = initializeOption(OPTION_DEBUG_PROPERTIES);

	/**
	 * Simple Tracer for DM Layer
	 * 
	 * @param text
	 *            the text to print, prefixed with the current thread name
	 */
	public static void debug(String text) {
		// Output goes to standard out. For example, thread "main" and text "x" print "[main] x".
		System.out.println("[" + Thread.currentThread().getName() + "] "
				+ text);
	}

	private static boolean initializeOption(String option) {
		// Inside the platform, an option is on only if its value is "true" in any case. An absent
		// option yields null and so false. Outside a running platform every flag is on.
		if (Platform.isRunning()) {
			return Boolean.TRUE.toString().equalsIgnoreCase(
					Platform.getDebugOption(option));
		} else
			return true;
	}
}
