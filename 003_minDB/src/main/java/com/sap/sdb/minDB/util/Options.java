/*
 * Constants shared across the program: driver class names, URL prefixes, option keys, default
 * limits, ports and host, and the verbose trace categories. Console reads DEFAULT_FILE_LIMIT,
 * DEFAULT_TRACE_PORT, DEFAULT_HOST, PORT_SYMBOL and STANDARD_OUTPUT. OptionsHelp builds some help
 * texts from the defaults.
 */
package com.sap.sdb.minDB.util;

public interface Options
{

  /**
   * Fully qualified driver class names, held only as strings.
   */
  public static final String DRIVER_MAXDB = "com.sap.dbtech.jdbc.DriverSapDB";	

  public static final String DRIVER_MINDB = "com.sap.sdb.minDB.DriverMinDB";
	
  public static final String DRIVER_EMBEDDED_MINDB = "com.sap.sdb.minDB.DriverEmbeddedMinDB";
	
  public static final String DRIVER_DQE = "com.sap.sdb.minDB.DriverDQE";
	  
  public static final String URL_PREFIX_MINDB = "jdbc:MinDB://";
	  
  public static final String URL_PREFIX_EMBEDDED_MINDB = "jdbc:embeddedMinDB://";
	
  public static final String URL_PREFIX_DQE = "jdbc:DQE://";
	
  public static final String OPTION_CACHE = "cache";
	
  public static final String OPTION_CLIENT_TRACE_FILE = "trace";
	
  public static final String OPTION_CLIENT_TRACE_LIMIT = "traceLimit";
	
  public static final String OPTION_CLIENT_TRACE_SEND = "traceSend";
	
  public static final String OPTION_DBA = "dba";
	
  public static final String OPTION_DBA_PASSWORD = "dbaPassword";
	
  public static final String OPTION_DISPLAY = "display";
	
  public static final String OPTION_DQE = "dqe";
	
  public static final String OPTION_DRIVER = "driver";
	
  public static final String OPTION_DRIVER_MAXDB = "driverMaxDB";
	
  public static final String OPTION_EMBEDDED = "embedded";
	
  public static final String OPTION_FILE = "f";
	
  public static final String OPTION_MINDB = "minDB";
	
  public static final String OPTION_MINDB_TRACE_FILE = "minDBTrace";
	
  public static final String OPTION_MINDB_TRACE_LIMIT = "minDBTraceLimit";
	
  public static final String OPTION_MINDB_TRACE_SEND = "minDBTraceSend";
	
  public static final String OPTION_NO_SYNC_FILE = "noSyncFile";
	
  public static final String OPTION_OUTPUT_FILE = "o";
	
  public static final String OPTION_OUTPUT_PATH = "outPath";
	
  public static final String OPTION_OUTPUT_SEND = "outSend";
	
  public static final String OPTION_PASSWORD = "password";
	
  public static final String OPTION_PATH = "p";
	
  public static final String OPTION_PINNED_TABLES = "pinnedTables";
	
  public static final String OPTION_PORT = "port";
	
  public static final String OPTION_RESTART_COPY = "restartCopy";
	
  public static final String OPTION_TIMEOUT = "timeout";
	
  public static final String OPTION_VERBOSE = "verbose";
	
  public static final String OPTION_VERBOSE_ALL = "verboseAll";
	
  public static final String OPTION_VERBOSE_OFF = "verboseOff";
	
  public static final String OPTION_VERBOSE_TABLE = "verboseTable";
	
  public static final String OPTION_URL = "url";
	
  public static final String OPTION_USER = "user";
	
  /**
   * Cache type names in a fixed order; the help text names MEDIUM as the default.
   */
  public static final String[] CACHE_TYPE = {
    "SMALL", "MEDIUM", "LARGE"    
  };
	
  /**
   * This is Console's starting m_maxEntries. Console counts one entry per file write rather than
   * per line, so a text containing several line separators still counts once.
   */
  public static final int DEFAULT_FILE_LIMIT = 10000;
	
  public static final int DEFAULT_MINDB_PORT = 7205;
	
  /**
   * Console.openSender uses this port when the sender name contains no colon, so "localhost"
   * connects to port 7206.
   */
  public static final int DEFAULT_TRACE_PORT = 7206;
	
  public static final String DEFAULT_HOST = "127.0.0.1";
	
  public static final String OPTIONS_FILENAME = "OPTIONS.txt";
	
  public static final String PARAM_SYMBOL = "-";
	
  /**
   * Console.openSender splits at the first occurrence of this symbol and parses everything after
   * it as an int. For "host:abc" the NumberFormatException is rethrown after the sender is closed.
   */
  public static final String PORT_SYMBOL = ":";
	
  /**
   * Console.openOutputFile compares a file name with this case-insensitively. On a match it
   * switches display on instead of opening a file.
   */
  public static final String STANDARD_OUTPUT = "System.out";
	
  public static final String URL_FIRST_DELIMITER = "?";
	
  public static final String URL_DELIMITER = "&";
	
  /**
   * Each VERBOSE_ value is the index of its name in LIST_VERBOSE, so both lists must keep the same
   * order. For example, VERBOSE_TRIGGER 16 pairs with LIST_VERBOSE[16], "verboseTrigger".
   */
  public static final int VERBOSE_COMMIT = 0;
	
  public static final int VERBOSE_CONNECT = 1;
	
  public static final int VERBOSE_DQE = 2;
	
  public static final int VERBOSE_EXCEPTION = 3;
	
  public static final int VERBOSE_IO = 4;
	
  public static final int VERBOSE_IO_EXCEPTION = 5;
	
  public static final int VERBOSE_IO_STACK_TRACE = 6;
	
  public static final int VERBOSE_LOCK = 7;
	
  public static final int VERBOSE_MEMORY = 8;
	
  public static final int VERBOSE_RESULT = 9;
	
  public static final int VERBOSE_ROLLBACK = 10;
	
  public static final int VERBOSE_SELECT = 11;
	
  public static final int VERBOSE_SQL = 12;
	
  public static final int VERBOSE_SQL_EXCEPTION = 13;
	
  public static final int VERBOSE_SQL_STACK_TRACE = 14;
	
  public static final int VERBOSE_STACK_TRACE = 15;
	
  public static final int VERBOSE_TRIGGER = 16;
	
  public static final int VERBOSE_USER = 17;
	
  public static final int VERBOSE_WHERE = 18; 
  
  /**
   * There are 19 names, indexes 0 to 18, each formed by prefixing OPTION_VERBOSE to a category.
   */
  public static final String[] LIST_VERBOSE = {
    OPTION_VERBOSE + "Commit",
    OPTION_VERBOSE + "Connect",
    OPTION_VERBOSE + "DQE",
    OPTION_VERBOSE + "Exception",
    OPTION_VERBOSE + "IO",
    OPTION_VERBOSE + "IOException",
    OPTION_VERBOSE + "IOStackTrace",
    OPTION_VERBOSE + "Lock",
    OPTION_VERBOSE + "Memory",
    OPTION_VERBOSE + "Result",
    OPTION_VERBOSE + "Rollback",
    OPTION_VERBOSE + "Select",
    OPTION_VERBOSE + "SQL",
    OPTION_VERBOSE + "SQLException",
    OPTION_VERBOSE + "SQLStackTrace",
    OPTION_VERBOSE + "StackTrace",
    OPTION_VERBOSE + "Trigger",
    OPTION_VERBOSE + "User",
    OPTION_VERBOSE + "Where"
    };


}
