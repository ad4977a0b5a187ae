/*
 * Integer severity codes, UNKNOWN 0 then ERROR 1 up to DEBUG 5, and matching filter label strings,
 * where FILTER_ALL has no numeric code.
 */
package com.sap.sdb.tools.analysis.trace.model.constants;

public interface ISeverity {
	int UNKNOWN = 0;
	int ERROR = 1;
	int WARNING = 2;
	int INFO = 3;
	int TRACE = 4;
	int DEBUG = 5;

	final public static String FILTER_ALL = "ALL";
	final public static String FILTER_ERROR = "ERROR";
	final public static String FILTER_WARNING = "WARNING";
	final public static String FILTER_INFO = "INFO";
	final public static String FILTER_TRACE = "TRACE";
	final public static String FILTER_DEBUG = "DEBUG";
}
