/*
 * Reads three platform debug options once, when the class is loaded, into constant flags, and
 * offers a console print that other code guards with those flags.
 */
package com.sap.sdb.tools.core.internal.debug;

import org.eclipse.core.runtime.Platform;

public class Debug {

	private static final String OPTION_DEBUG = "com.sap.sdb.tools.core/debug"; ////$NON-NLS-1$
	private static final String OPTION_DEBUG_EVENTS = "com.sap.sdb.tools.core/debug/events"; ////$NON-NLS-1$
	private static final String OPTION_DEBUG_EVENTSLISTENER = "com.sap.sdb.tools.core/debug/eventsListener"; ////$NON-NLS-1$
	
	/**
	 * A flag is true only when its option's value is "true" in any letter case; an option that is
	 * not set yields null, which gives false.
	 */
	public static final boolean DEBUG = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));
	public static final boolean DEBUG_EVENTS = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_EVENTS));
	public static final boolean DEBUG_EVENTSLISTENER = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_EVENTSLISTENER));

	public static void debug(String text) {
		System.out.println("[" + Thread.currentThread().getName() + "] " + text); //$NON-NLS-1$ //$NON-NLS-2$
	}	
}
