/*
 * String severity labels grouped in the nested Severity interface, from FATAL through INFO, with
 * NONE as the empty string.
 */
package com.sap.sdb.tools.analysis.trace.model.api;

public interface ITraceModelConstants {
	public interface Severity {
		final public static String NONE = "";
		final public static String FATAL = "Fatal";
		final public static String EXCEPTION = "Exception";
		final public static String ERROR = "Error";
		final public static String WARNING = "Warning";
		final public static String INFO = "Info";
	}
}
