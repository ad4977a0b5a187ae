package com.sap.sdb.tools.ui.debug;

import org.eclipse.core.runtime.Platform;

/**
 * Provides debug utilities for Database Studio UI
 * 
 */
public class Debug {

	private static final String OPTION_DEBUG = "com.sap.sdb.tools.ui/debug"; //$NON-NLS-1$
	private static final String OPTION_DEBUG_RESOURCECONTENTPROVIDER = "com.sap.sdb.tools.ui/debug/resourcecontentprovider"; //$NON-NLS-1$

	/**
	 * Read once at class load; an option that is unset (null) or anything other than "true", in
	 * any case, yields false.
	 */
	public static final boolean DEBUG = Boolean.TRUE.toString().equalsIgnoreCase(
			Platform.getDebugOption(OPTION_DEBUG));
	public static final boolean DEBUG_RESOURCECONTENTPROVIDER = Boolean.TRUE.toString().equalsIgnoreCase(
			Platform.getDebugOption(OPTION_DEBUG_RESOURCECONTENTPROVIDER));
	
	/**
	 * Print to System.out the specified debug message
	 * 
	 * @param text
	 */
	public static void debug(String text) {
		// Output looks like "[main] message", prefixed with the calling thread's name.
		System.out.println("[" + Thread.currentThread().getName() + "] " + text); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
