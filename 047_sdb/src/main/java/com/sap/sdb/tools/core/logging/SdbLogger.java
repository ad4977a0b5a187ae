package com.sap.sdb.tools.core.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * This class implements the logging used for the Database Studio. The logger is based on
 * the logging facilities of Java.
 */
public class SdbLogger {
	
	// The component and plugin names
	private String mComponent;
	private String mPlugin;
	
	// no session
	private static String STR_NO_SESSION = "none";
	
	// no message list
	private static String STR_NO_MSG_LIST = "none";
	
	// no message
	private static String STR_NO_MESSAGE = "";
	
	// The Java logger used for the logging
	private Logger mLogger;
	
	// The level on which we log
	private LogLevel mLevel;
	
	/**
	 * Creates a logger for the given plugin (component), with the given level
	 * and the given Java logger.
	 * 
	 * @param component the name of the component for which we log
	 * @param plugin the name of the plugin for which we log
	 * @param logger the underlying Java logger
	 * @param level the log level for the logger
	 */
	public SdbLogger(String component, String plugin, Logger logger, LogLevel level) {
		// Both constructors need a non-null logger, since its level is set here. mLevel and the
		// Java logger's level are kept equal.
		mComponent = component;
		mPlugin = plugin;
		
		// use this logger for our logging
		mLogger = logger;
		
		// set the level for this plugin
		mLevel = level;
		// Logger.setLevel applies to every user of this Logger instance, not only to this wrapper.
		mLogger.setLevel(mLevel);
	}
	
	/**
	 * Creates a logger for the given plugin.
	 * 
	 * @param component the name of the component for which we log
	 * @param plugin the name of the plugin for which we log
	 * @param logger the underlying Java logger
	 */
	public SdbLogger(String component, String plugin, Logger logger) {
		mComponent = component;
		mPlugin = plugin;

		// use this logger for our logging
		mLogger = logger;
		
		// no level set. Log everything that is logged.
		mLevel = LogLevel.ALL;
		// ALL is Integer.MIN_VALUE + 1, so every LogLevel above passes the checks in this class.
		mLogger.setLevel(mLevel);
	}
	
	/**
	 * Creates a logger for no plugin, which logs errors through the Java logger of this class.
	 */
	public SdbLogger() {
		this(null, null, Logger.getLogger(SdbLogger.class.getName()), LogLevel.ERROR);
	}
	
	/**
	 * Returns the level on which the logger logs.
	 * 
	 * @return the priority level that is logged
	 */
	public LogLevel getLogLevel() {
		return mLevel;
	}
	
	/**
	 * Returns the name of the component for which the logger logs.
	 * 
	 * @return the component name
	 */
	public String getComponent() {
		return mComponent;
	}
	
	/**
	 * Sets the priority of the logger to the given level.
	 * 
	 * @param level the priority level that should be logged
	 */
	public void setLogLevel(LogLevel level) {
		mLevel = level;
		// Each method filters on mLevel first and the Java logger filters again, so both are
		// changed together.
		mLogger.setLevel(mLevel);
	}
	
	
	/**
	 * A null level throws NullPointerException at the level check.
	 */
	public void log(LogLevel level, String msg) {
		// Filtering before building the arguments skips the stack capture in whereAmI for
		// suppressed records. A record passes when its value is at least mLevel's: INFO 801 passes
		// at TRACE 401 but not at ERROR 1001.
		if (level.intValue() >= mLevel.intValue()) {
			// MessageFormatter reads this layout by index: component, plugin, location, session,
			// message list, Throwable or null, detail message or null. Every method below builds
			// the same seven entries.
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			// whereAmI picks a fixed stack frame, so it must be called directly inside a public
			// method of this class. An extra helper call in between shifts the reported location
			// by one frame.
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(level, msg, args);
		}
	}
	
	public void error(String msg) {
		if (LogLevel.ERROR.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(LogLevel.ERROR, msg, args);
		}
	}
	
	public void warning(String msg) {
		if (LogLevel.WARNING.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(LogLevel.WARNING, msg, args);
		}
	}
	
	public void info(String msg) {
		if (LogLevel.INFO.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(LogLevel.INFO, msg, args);
		}
	}

	public void trace(String msg) {
		if (LogLevel.TRACE.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(LogLevel.TRACE, msg, args);
		}
	}
	
	public void debug(String msg) {
		if (LogLevel.DEBUG.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(LogLevel.DEBUG, msg, args);
		}
	}

	public void trace() {
		if (LogLevel.TRACE.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			// Logs an empty message, so the record carries only the caller location and the other
			// parameters.
			mLogger.log(LogLevel.TRACE, STR_NO_MESSAGE, args);
		}
	}
	
	public void debug() {
		if (LogLevel.DEBUG.intValue() >= mLevel.intValue()) {Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = null;
			mLogger.log(LogLevel.DEBUG, STR_NO_MESSAGE, args);
		}
	}
	
	public void log(LogLevel level, String msg, Throwable thrown) {
		if (level.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			// The formatter appends the stack trace of thrown after the formatted line.
			args[5] = thrown;
			args[6] = null;
			mLogger.log(level, msg, args);
		}
	}

	public void error(String msg, Throwable thrown) {
		if (LogLevel.ERROR.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = null;
			mLogger.log(LogLevel.ERROR, msg, args);
		}
	}

	public void warning(String msg, Throwable thrown) {
		if (LogLevel.WARNING.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = null;
			mLogger.log(LogLevel.WARNING, msg, args);
		}
	}

	public void info(String msg, Throwable thrown) {
		if (LogLevel.INFO.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = null;
			mLogger.log(LogLevel.INFO, msg, args);
		}
	}
	
	public void trace(String msg, Throwable thrown) {
		if (LogLevel.TRACE.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = null;
			mLogger.log(LogLevel.TRACE, msg, args);
		}
	}

	public void debug(String msg, Throwable thrown) {
		if (LogLevel.DEBUG.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = null;
			mLogger.log(LogLevel.DEBUG, msg, args);
		}
	}
	
	public void log(LogLevel level, String msg, String detailMessage) {
		if (level.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			// The formatter appends detailMessage on its own line after the message and after any
			// stack trace.
			args[6] = detailMessage;
			mLogger.log(level, msg, args);
		}
	}

	public void error(String msg, String detailMessage) {
		if (LogLevel.ERROR.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = detailMessage;
			mLogger.log(LogLevel.ERROR, msg, args);
		}
	}
	
 	public void warning(String msg, String detailMessage) {
		if (LogLevel.WARNING.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = detailMessage;
			mLogger.log(LogLevel.WARNING, msg, args);
		}
	}	

 	public void info(String msg, String detailMessage) {
		if (LogLevel.INFO.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = detailMessage;
			mLogger.log(LogLevel.INFO, msg, args);
		}
	}	

 	public void trace(String msg, String detailMessage) {
		if (LogLevel.TRACE.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = detailMessage;
			mLogger.log(LogLevel.TRACE, msg, args);
		}
	}	

 	public void debug(String msg, String detailMessage) {
		if (LogLevel.DEBUG.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = null;
			args[6] = detailMessage;
			mLogger.log(LogLevel.DEBUG, msg, args);
		}
	}	
 	
	public void log(LogLevel level, String msg, Throwable thrown, String detailMessage) {
		if (level.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = detailMessage;
			mLogger.log(level, msg, args);
		}
	}

	public void error(String msg, Throwable thrown, String detailMessage) {
		if (LogLevel.ERROR.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = detailMessage;
			mLogger.log(LogLevel.ERROR, msg, args);
		}
	}

	public void warning(String msg, Throwable thrown, String detailMessage) {
		if (LogLevel.WARNING.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = detailMessage;
			mLogger.log(LogLevel.WARNING, msg, args);
		}
	}

	public void info(String msg, Throwable thrown, String detailMessage) {
		if (LogLevel.INFO.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = detailMessage;
			mLogger.log(LogLevel.INFO, msg, args);
		}
	}
	
	public void trace(String msg, Throwable thrown, String detailMessage) {
		if (LogLevel.TRACE.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = detailMessage;
			mLogger.log(LogLevel.TRACE, msg, args);
		}
	}

	public void debug(String msg, Throwable thrown, String detailMessage) {
		if (LogLevel.DEBUG.intValue() >= mLevel.intValue()) {
			Object[] args = new Object[7];
			args[0] = mComponent;
			args[1] = mPlugin;
			args[2] = whereAmI(mComponent);
			args[3] = STR_NO_SESSION;
			args[4] = STR_NO_MSG_LIST;
			args[5] = thrown;
			args[6] = detailMessage;
			mLogger.log(LogLevel.DEBUG, msg, args);
		}
	}
	
	/**
	 * Returns <code>true</code> if the current log level for the logger
	 * is not lower than the LogLevel.ERROR.
	 * 
	 * @return <code>true</code> if the priority is ERROR or higher,
	 *         <code>false</code> otherwise
	 */
	public boolean isError() {
		// True when ERROR records pass this class's filter, meaning mLevel's value is at most
		// 1001. False with OFF.
		return (LogLevel.ERROR.intValue() >= mLevel.intValue());
	}
	
	/**
	 * Returns <code>true</code> if the current log level for the logger
	 * is not lower than the LogLevel.WARNING.
	 * 
	 * @return <code>true</code> if the priority is WARNING or higher,
	 *         <code>false</code> otherwise
	 */
	public boolean isWarning() {
		return (LogLevel.WARNING.intValue() >= mLevel.intValue());
	}
	
	/**
	 * Returns <code>true</code> if the current log level for the logger
	 * is not lower than the LogLevel.INFO.
	 * 
	 * @return <code>true</code> if the priority is INFO or higher,
	 *         <code>false</code> otherwise
	 */
	public boolean isInfo() {
		return (LogLevel.INFO.intValue() >= mLevel.intValue());
	}
	
	/**
	 * Returns <code>true</code> if the current log level for the logger
	 * is not lower than the LogLevel.TRACE.
	 * 
	 * @return <code>true</code> if the priority is TRACE or higher,
	 *         <code>false</code> otherwise
	 */
	public boolean isTrace() {
		return (LogLevel.TRACE.intValue() >= mLevel.intValue());
	}
	
	/**
	 * Returns <code>true</code> if the current log level for the logger
	 * is not lower than the LogLevel.DEBUG.
	 * 
	 * @return <code>true</code> if the priority is DEBUG or higher,
	 *         <code>false</code> otherwise
	 */
	public boolean isDebug() {
		// True when mLevel is DEBUG or lower, such as ALL, but false at TRACE.
		return (LogLevel.DEBUG.intValue() >= mLevel.intValue());
	}
	
	/**
	 * Returns <code>true</code> if the current log level for the logger
	 * is not lower than the LogLevel.ALL.
	 * 
	 * @return <code>true</code> if the priority is ALL or higher,
	 *         <code>false</code> otherwise
	 */
	public boolean isAll() {
		// True only when mLevel is ALL or a level with an even lower value.
		return (LogLevel.ALL.intValue() >= mLevel.intValue());
	}

	/**
	 * Extracts the place in the code from where the logging is called.
	 * 
	 * @param component the name of the component in which the logging
	 * 			   would be called
	 * @return the position in the code from where the logging was called
	 */
	public static String whereAmI(String component) {
		// Prints a fresh stack trace to text and picks one line. Line 0 is the Throwable, 1 is
		// this method, 2 is the SdbLogger method that calls it, and 3 is that method's caller.
		Throwable thr = new Throwable();
		StringWriter sw = new StringWriter();
		thr.printStackTrace(new PrintWriter(sw));
		String stackbacktrace = sw.toString();
		String[] lines;
		String line;
		
		// For a null component or "CoreLogging", one frame further up is taken. Too short a trace
		// throws ArrayIndexOutOfBoundsException.
		if ((component == null) || component.equals("CoreLogging")) {
			// maximum of 6 lines wanted
			lines = stackbacktrace.split("\n", 6);
			
			// The split limit leaves the rest of the trace unsplit in the last element; only index
			// 4 is read.
			line = lines[4];
		} else {
			// maximum of 5 lines wanted
			lines = stackbacktrace.split("\n", 5);

			line = lines[3];
		}
		// Cuts up to and including "at ". For example, "\tat a.B.c(B.java:42)\r" becomes
		// "a.B.c(B.java:42)\r".
		line = line.substring(line.indexOf("at") + 3);
		
		// Drops a trailing '\r'. With "\r\n" line endings, that is the '\r' left by splitting
		// on "\n".
		return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
	}
	
	/**
	 * Returns the wrapped Logger itself. Setting its level directly leaves mLevel unchanged.
	 */
	public Logger getJavaLogger() {
		return mLogger;
	}
}
