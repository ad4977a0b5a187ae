package com.sap.sdb.tools.ui.dbm.base.debug;

import org.eclipse.core.runtime.Platform;

/**
 * This class shall be used by other Java classes to write Debug logging
 * information.
 * 
 */
public class Debug {

	/** The OPTIONS for Debug Printing */
	private static final String OPTION_DEBUG = "com.sap.sdb.tools.ui.dbm.base/debug";
	private static final String OPTION_DEBUG_DECORATORS = "com.sap.sdb.tools.ui.dbm.base/debug/decorators";
	private static final String OPTION_DEBUG_DATABASEITEMMANAGER = "com.sap.sdb.tools.ui.dbm.base/debug/databaseitemmanager";

	/** The variables for Debug Printing */
	public static final boolean DEBUG = Boolean.TRUE.toString()
			.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG));
	/**
	 * Each flag is evaluated once at class load. It is true only when the option's value is "true"
	 * in any case; an unset option yields null, hence false.
	 */
	public static final boolean DEBUG_DECORATORS = Boolean.TRUE.toString()
			.equalsIgnoreCase(Platform.getDebugOption(OPTION_DEBUG_DECORATORS));
	public static final boolean DEBUG_DATABASEITEMMANAGER = Boolean.TRUE
			.toString().equalsIgnoreCase(
					Platform.getDebugOption(OPTION_DEBUG_DATABASEITEMMANAGER));

	/**
	 * Prints Debug information.
	 * 
	 * @param text
	 *            the Debug information
	 */
	public static void debug(String text) {
		// Each line is prefixed with the current thread name, for example "[main] text".
		System.out.println("[" + Thread.currentThread().getName() + "] "
				+ text); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
