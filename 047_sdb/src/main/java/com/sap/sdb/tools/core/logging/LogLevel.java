package com.sap.sdb.tools.core.logging;

import java.util.logging.Level;

/**
 * Each value sits one above a java.util.logging level (ERROR 1001 vs SEVERE 1000, TRACE 401 vs
 * FINER 400, DEBUG 301 vs FINEST 300). Names are padded to seven characters.
 */
public class LogLevel extends Level {

	public static final LogLevel OFF    = new LogLevel("OFF    ", Integer.MAX_VALUE -1  );
	public static final LogLevel ERROR  = new LogLevel("ERROR  ", 1001);
	public static final LogLevel WARNING= new LogLevel("WARNING", 901 );
	public static final LogLevel INFO   = new LogLevel("INFO   ", 801 );
	public static final LogLevel TRACE  = new LogLevel("TRACE  ", 401 );
	public static final LogLevel DEBUG  = new LogLevel("DEBUG  ", 301 );
	public static final LogLevel ALL    = new LogLevel("ALL    ", Integer.MIN_VALUE +1);
	
	/**
	 * Creates a new log level.
	 * 
	 * @param name the original display name of the log level 
	 * @param value the numeric value for the priority
	 */
	public LogLevel(String name, int value) {
		super(name, value);
	}
	
	public boolean equals(Object arg0) {
		return super.equals(arg0);
	}
	
	public String getLocalizedName() {
		return super.getLocalizedName();
	}
	
	public String getName() {
		return super.getName();
	}
	
	public String getResourceBundleName() {
		return super.getResourceBundleName();
	}
	
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Case-insensitive prefix match against the padded names in this order, so "w" gives WARNING.
	 * Unmatched text gives ERROR, OFF is never returned, and null throws.
	 */
	public static LogLevel getLogLevel(String loglevel) {
		if (LogLevel.ERROR.getName().toUpperCase().startsWith(loglevel.toUpperCase())) {
			return LogLevel.ERROR;
		} else if (LogLevel.WARNING.getName().toUpperCase().startsWith(loglevel.toUpperCase())) {
			return LogLevel.WARNING;
		} else if (LogLevel.INFO.getName().toUpperCase().startsWith(loglevel.toUpperCase())) {
			return LogLevel.INFO;
		} else if (LogLevel.TRACE.getName().toUpperCase().startsWith(loglevel.toUpperCase())) {
			return LogLevel.TRACE;
		} else if (LogLevel.DEBUG.getName().toUpperCase().startsWith(loglevel.toUpperCase())) {
			return LogLevel.DEBUG;
		} else if (LogLevel.ALL.getName().toUpperCase().startsWith(loglevel.toUpperCase())) {
			return LogLevel.ALL;
		} else {
			// default value is ERROR
			return LogLevel.ERROR;
		}
	}

	/**
	 * The level with exactly this value, as stored by intValue(). Other values (such as the "0"
	 * a severity filter stores for names it does not know) give OFF, which no severity row shows.
	 */
	public static LogLevel getLogLevel(int loglevel) {
		if (LogLevel.ERROR.intValue() == loglevel) {
			return LogLevel.ERROR;
		} else if (LogLevel.WARNING.intValue() == loglevel) {
			return LogLevel.WARNING;
		} else if (LogLevel.INFO.intValue() == loglevel) {
			return LogLevel.INFO;
		} else if (LogLevel.TRACE.intValue() == loglevel) {
			return LogLevel.TRACE;
		} else if (LogLevel.DEBUG.intValue() == loglevel) {
			return LogLevel.DEBUG;
		} else if (LogLevel.ALL.intValue() == loglevel) {
			return LogLevel.ALL;
		} else {
			return LogLevel.OFF;
		}
	}

}
