/*
 * Holds switches for this plug-in's tracing, each read once from the platform debug options when
 * the class loads, and two helpers that print trace lines to standard output. Callers test a flag
 * such as DEBUG_EVENTS before calling debug or debugTime, so tracing costs only a boolean check
 * when off.
 */
package com.sap.sdb.tools.resources.base.internal.debug;

import org.eclipse.core.runtime.Platform;

public class Debug {

	private static final String OPTION_DEBUG = "com.sap.sdb.tools.resources.base/debug";
	private static final String OPTION_DEBUG_EVENTS = "com.sap.sdb.tools.resources.base/debug/events";
	private static final String OPTION_DEBUG_EVENTSLISTENER= "com.sap.sdb.tools.resources.base/debug/eventsListener";
	private static final String OPTION_DEBUG_EXTENSIONMANAGER = "com.sap.sdb.tools.resources.base/debug/extensionManager";
	private static final String OPTION_DEBUG_MARKERMANAGER = "com.sap.sdb.tools.resources.base/debug/markerManager";

	/**
	 * True only when the option's value is "true" in any letter case; an absent option gives null,
	 * which equalsIgnoreCase rejects, so the flag stays false.
	 */
	public static final boolean DEBUG = Boolean.TRUE.toString()
		.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));

	public static final boolean DEBUG_EVENTS = Boolean.TRUE.toString()
		.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_EVENTS));

	public static final boolean DEBUG_EVENTSLISTENER = Boolean.TRUE.toString()
		.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_EVENTSLISTENER));
	
	public static final boolean DEBUG_EXTENSIONMANAGER = Boolean.TRUE.toString()
		.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_EXTENSIONMANAGER));

	public static final boolean DEBUG_MARKERMANAGER = Boolean.TRUE.toString()
		.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_MARKERMANAGER));
	

	public static void debug(String text) {
		System.out.println("[" + Thread.currentThread().getName() + "] " + text);
	}

	/**
	 * Appends the duration with no space, so debugTime("Opened: ", 12) on a thread named main
	 * prints "[main] Opened: (12ms)".
	 */
	public static void debugTime(String text, long millis) {
		System.out.println("[" + Thread.currentThread().getName() + "] " + text + "(" + millis + "ms)");
	}

}
