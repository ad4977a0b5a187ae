package com.sap.sdb.tools.core.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the shared logger of the core plug-in.
 *
 */
public class Logging {

	/**
	 * Set up once when the class is initialized. All callers share this logger.
	 */
	private static Logger myLogger = initialize();

	private Logging() {
	}

	public static Logger getLogger(){
		return myLogger;
	}

	private static Logger initialize() {
		final Logger logger = Logger.getLogger("com.sap.sdb.tools.core");
		// With level OFF nothing is logged until some caller raises the level.
		logger.setLevel(Level.OFF);
		/**
		 * Set this to true in case the Logger should behave normally and log everything
		 * also to console.
		 */
		logger.setUseParentHandlers(false);
		// one handler needed to print anything out.
		final ConsoleHandler handler = new ConsoleHandler();
		// ConsoleHandler writes to System.err and by default passes only INFO and above.
		handler.setFormatter(new SingleLineFormater());
		logger.addHandler(handler);

		return logger;
	}

}
