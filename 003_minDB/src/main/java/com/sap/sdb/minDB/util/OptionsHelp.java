/*
 * Holds only constants: the help sentences and parameter placeholders shown for command-line
 * options, named after the matching Options keys. Some help texts concatenate Options defaults.
 * Because those are compile-time constants, the values are inlined, so changing a default requires
 * recompiling this class too.
 */
package com.sap.sdb.minDB.util;

public abstract class OptionsHelp
{
	
	// help messages for options
	
	public static final String HELP_CACHE = "Data cache type: SMALL, MEDIUM(default), LARGE";
	
	public static final String HELP_CLIENT_TRACE_FILE = "Creates a JDBC trace file";
	
	/**
	 * With the defaults this reads "(0 = off, default: 10000)". Console.setFileLimit turns 0 into
	 * Long.MAX_VALUE, meaning no limit, and raises values from 1 to 49 up to 50.
	 */
	public static final String HELP_CLIENT_TRACE_LIMIT = "Maximum number of JDBC trace entries (0 = off, default: " + Options.DEFAULT_FILE_LIMIT + ")";
	
	/**
	 * The port number in the text comes from DEFAULT_TRACE_PORT, giving "default port: 7206".
	 */
	public static final String HELP_CLIENT_TRACE_SEND = "Sends a JDBC trace to a trace receiver (default port: " + Options.DEFAULT_TRACE_PORT + ")";

	public static final String HELP_DRIVER_MAXDB = "JDBC driver of MaxDB";

	public static final String HELP_EMBEDDED = "URL and driver of embedded MinDB";
	
	public static final String HELP_MINDB = "Specifies the folder which contains persistent data";

	public static final String HELP_MINDB_TRACE_FILE = "Creates a MinDB trace file";

	public static final String HELP_MINDB_TRACE_LIMIT = "Maximum number of MinDB trace entries (0 = off, default: " + Options.DEFAULT_FILE_LIMIT + ")";

	public static final String HELP_MINDB_TRACE_SEND = "Sends a MinDB trace to a trace receiver (default port: " + Options.DEFAULT_TRACE_PORT + ")";

	public static final String HELP_NO_SYNC_FILE = "Uses the file mode 'rw' instead of 'rws' for writing random access files";

	public static final String HELP_OUTPUT_FILE = "Writes the output into the specified file";
	
	public static final String HELP_OUTPUT_SEND = "Sends the output to a trace receiver (default port: " + Options.DEFAULT_TRACE_PORT + ")";
	
	public static final String HELP_OUTPUT_PATH = "Root path of output files";

	public static final String HELP_PATH = "Root path of all files";
	
	public static final String HELP_PINNED_TABLES = "Database tables are kept in memory without caching";

	public static final String HELP_RESTART_COPY = "Creates a copy of the database folder before restarting";

	/**
	 * The value is given in whole seconds.
	 */
	public static final String HELP_TIMEOUT = "Specifies the maximum waiting time in seconds for granting a lock";

	// parameters for options
	
	public static final String PARAM_CACHE = "<cacheType>";
	
	public static final String PARAM_CLIENT_TRACE_FILE 	= "<filename>";
	
	public static final String PARAM_CLIENT_TRACE_LIMIT = "<maxEntries>";
	
	/**
	 * This matches Console.openSender's parsing. The host may be left out (":7300"), and then
	 * DEFAULT_HOST is used.
	 */
	public static final String PARAM_CLIENT_TRACE_SEND 	= "<host>[:<portNo>]";
	
	public static final String PARAM_DRIVER	 			= "<JDBC driver>";

	public static final String PARAM_MINDB 				= "<folder>";
	
	public static final String PARAM_MINDB_TRACE_FILE 	= "<filename>";
	
	public static final String PARAM_MINDB_TRACE_LIMIT	= "<maxEntries>";
	
	public static final String PARAM_MINDB_TRACE_SEND 	= "<host>[:<portNo>]";
	
	public static final String PARAM_OUTPUT_FILE 		= "<filename>";

	public static final String PARAM_OUTPUT_PATH 		= "<folder>";

	public static final String PARAM_OUTPUT_SEND 		= "<host>[:<portNo>]";

	public static final String PARAM_PASSWORD 			= "<password>";

	public static final String PARAM_PATH 				= "<folder>";

	public static final String PARAM_PORT 				= "<portNo>";

	public static final String PARAM_RESTART_COPY 		= "<folderPrefix>";

	public static final String PARAM_TIMEOUT 			= "<sec>";

	public static final String PARAM_URL 				= "<databaseURL>";

	public static final String PARAM_USERNAME 			= "<username>";

}
