/*
 * Collects the loader's fixed settings as int codes, each paired with one or more String arrays
 * that the code indexes. Within a group, the code is the array position: DUPLICATES_UPDATE (1)
 * selects "UPDATE DUPLICATES" from DUPLICATES_STRINGS and "Update duplicates" from
 * DUPLICATES_LABELS. Upper-case arrays hold command keywords, and mixed-case or *_LABELS arrays
 * hold display text. Adding or reordering an entry means changing the codes and every parallel
 * array together, or lookups return the wrong word.
 */
package com.sap.sdb.tools.loader;

public interface ILoaderProperties {
	
	/**
	 * Duplicate-handling codes; each one indexes both DUPLICATES_LABELS and DUPLICATES_STRINGS.
	 */
	int DUPLICATES_REJECT = 0;
	int DUPLICATES_UPDATE = 1;
	int DUPLICATES_IGNORE = 2;
	
	String[] DUPLICATES_LABELS = {
		"Reject duplicates",
		"Update duplicates",
		"Ignore duplicates"
	};
	
	String[] DUPLICATES_STRINGS = {
		"REJECT DUPLICATES",
		"UPDATE DUPLICATES",
		"IGNORE DUPLICATES"
	};

	/**
	 * Date/time style codes. Each one indexes the two arrays below and also DATE_FORMAT_STRINGS,
	 * TIME_FORMAT_STRINGS and TIMESTAMP_FORMAT_STRINGS.
	 */
	int DATE_TIME_FORMAT_EUR = 0;
	int DATE_TIME_FORMAT_INTERNAL = 1;
	int DATE_TIME_FORMAT_ISO = 2;
	int DATE_TIME_FORMAT_JIS = 3;
	int DATE_TIME_FORMAT_USA = 4;

	String[] DATE_TIME_FORMAT_LABELS = { 
		"Eur", 
		"Internal", 
		"Iso",
		"Jis",
		"USA"
	};
	
	String[] DATE_TIME_FORMAT_STRINGS = { 
		"EUR", 
		"INTERNAL", 
		"ISO", 
		"JIS",
		"USA"
	};

	/**
	 * Indexed by a DATE_TIME_FORMAT_* code. For example, DATE_TIME_FORMAT_USA (4) gives
	 * "MM/DD/YYYY" here and "HH:MM AM (PM)" in TIME_FORMAT_STRINGS.
	 */
	String[] DATE_FORMAT_STRINGS = { 
		"DD.MM.YYYY", 
		"YYYYMMDD", 
		"YYYY-MM-DD", 
		"YYYY-MM-DD",
		"MM/DD/YYYY"
	};

	String[] TIME_FORMAT_STRINGS = { 
		"HH.MM.SS",
		"HHHHMMSS",
		"HH:MM:SS",
		"HH:MM:SS",
		"HH:MM AM (PM)"
	};

	String[] TIMESTAMP_FORMAT_STRINGS= { 
		"YYYY-MM-DD-HH.MM.SS.MMMMMM",
		"YYYYMMDDHHMMSSMMMMMM",
		"YYYY-MM-DD HH:MM:SS.MMMMMM",
		"YYYY-MM-DD-HH.MM.SS.MMMMMM",
		"YYYY-MM-DD-HH.MM.SS.MMMMMM"
	};

	/**
	 * Decimal separator codes, indexing DECIMAL_SEPARATOR_STRINGS for the character and
	 * DECIMAL_SEPARATOR_LABELS for the display name.
	 */
	int DECIMAL_SEPARATOR_POINT = 0;
	int DECIMAL_SEPARATOR_COMMA = 1;

	String[] DECIMAL_SEPARATOR_STRINGS = {
		".",
		","
	};

	String[] DECIMAL_SEPARATOR_LABELS = {
		"Point",
		"Comma"
	};

	/**
	 * Thousand separator codes, indexing the two arrays below in the same order.
	 */
	int THOUSAND_SEPARATOR_NONE = 0;
	int THOUSAND_SEPARATOR_POINT = 1;
	int THOUSAND_SEPARATOR_COMMA = 2;
	int THOUSAND_SEPARATOR_BLANK = 3;

	String[] THOUSAND_SEPARATOR_STRINGS = {
		"",
		".",
		",",
		" "
	};

	String[] THOUSAND_SEPARATOR_LABELS = {
		"None",
		"Point",
		"Comma",
		"Blank"
	};

	/**
	 * Data file format codes. TransportPackageDB indexes FILE_FORMAT_STRINGS with its data file
	 * format, so FILE_FORMAT_PAGES (3) appends "PAGES" to a command. A code outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int FILE_FORMAT_CSV = 0;
	int FILE_FORMAT_FWV = 1;
	int FILE_FORMAT_RECORDS = 2;
	int FILE_FORMAT_PAGES = 3;
	int FILE_FORMAT_DDL = 4;

	String[] FILE_FORMAT_STRINGS = {
		"CSV",
		"FWV",
		"RECORDS",
		"PAGES",
		"DDL"
	};

	int FILE_ENCODING_DYNAMIC = 0;
	int FILE_ENCODING_ASCII = 1;
	int FILE_ENCODING_UCS2 = 2;
	int FILE_ENCODING_UTF8 = 3;

	String[] FILE_ENCODING_STRINGS = {
		"DYNAMIC",
		"ASCII",
		"UCS2",
		"UTF8"
	};

	String[] DATAFILE_EXTENSIONS_TABLE = {
		"*.DATA",
		"*.CSV",
		"*.FWV",
		"*.RECORDS",
		"*.PAGES"
	};

	String[] DATAFILE_EXTENSIONS_SCHEMA = {
		"*.DATA0000",
		"*.RECORDS0000",
		"*.PAGES0000"
	};

	String[] CATALOGFILE_EXTENSIONS = {
		"*.CATALOG",
		"*.*"
	};
	
	int LOB_STORAGE_PER_COLUMN = 0;
	int LOB_STORAGE_PER_VALUE = 1;
	
	String[] FILE_LOB_STORAGE_STRINGS = {
		"COLUMN",
		"TABLE"
	};
	
	int MAXIMUM_ERROR_COUNT = 1;
	
	int TRANSPORT_DIRECTION_EXPORT = 0;
	int TRANSPORT_DIRECTION_IMPORT = 1;
	int TRANSPORT_DIRECTION_TRANSPORT = 2;

	String[] TRANSPORT_DIRECTION_STRINGS = {
		"EXPORT",
		"IMPORT",
		"TRANSPORT"
	};

	String[] TRANSPORT_DIRECTION_Strings = {
		"Export",
		"Import",
		"Transport"
	};

	int TRANSPORT_PART_COLUMNS = 0;
	int TRANSPORT_PART_TABLE = 1;
	int TRANSPORT_PART_SCHEMA = 2;
	int TRANSPORT_PART_USER = 3;
	int TRANSPORT_PART_DB = 4;

	String[] TRANSPORT_PART_STRINGS = {
		"COLUMNS",
		"TABLE",
		"SCHEMA",
		"USER",
		"DB"
	};

	String[] TRANSPORT_PART_Strings = {
		"Columns",
		"Table",
		"Schema",
		"User",
		"DB"
	};

	int TRANSPORT_TYPE_GENERATE = 0;
	int TRANSPORT_TYPE_EXECUTE = 1;

	String[] TRANSPORT_TYPE_STRINGS = {
		"GENERATE",
		"EXECUTE"
	};

	/**
	 * These codes are negative, so unlike the other groups they cannot be used directly as indices
	 * into TRANSPORT_INITIAL_POSITION_STRINGS.
	 */
	int TRANSPORT_INITIAL_POSITION_START = -2;
	int TRANSPORT_INITIAL_POSITION_RESTART = -1;

	String[] TRANSPORT_INITIAL_POSITION_STRINGS = {
		"START",
		"RESTART"
	};
	
	int TRANSPORT_MEDIUM_FILE = 0;
	int TRANSPORT_MEDIUM_PIPE = 1;
	int TRANSPORT_MEDIUM_TAPE = 2;
	
	String[] TRANSPORT_MEDIUM_STRINGS = {
		"FILE",
		"PIPE",
		"TAPE"
	};

	int TRANSFORMATION_PACKAGE_REFERENCE_DB = 0;
	int TRANSFORMATION_PACKAGE_REFERENCE_USER = 1;
	int TRANSFORMATION_PACKAGE_REFERENCE_SCHEMA = 2;
	int TRANSFORMATION_PACKAGE_REFERENCE_TABLE = 3;

	String[] TRANSFORMATION_PACKAGE_REFERENCE_STRINGS = {
		"DB",
		"USER",
		"SCHEMA",
		"TABLE"
	};

	int STREAM_CONFIGURATION_EXCLUDE = 0;
	int STREAM_CONFIGURATION_INCLUDE = 1;
	
	String[] STREAM_CONFIGURATION_STRINGS = {
		"EXCLUDE",
		"INCLUDE"
	};
	
	/**
	 * Stream type codes, with no matching string array.
	 */
	int STREAM_TYPE_CATALOG	= 0;
	int STREAM_TYPE_DATA = 1;
	int STREAM_TYPE_PACKAGE = 2;

	/**
	 * Log levels rise in verbosity from ERROR (0) to ALL (5). Each level indexes both log level
	 * arrays below.
	 */
	int LOADER_LOG_LEVEL_ERROR = 0;
	int LOADER_LOG_LEVEL_WARNING = 1;
	int LOADER_LOG_LEVEL_INFO = 2;
	int LOADER_LOG_LEVEL_TRACE = 3;
	int LOADER_LOG_LEVEL_DEBUG = 4;
	int LOADER_LOG_LEVEL_ALL = 5;
	
	/**
	 * Mixed-case display names. LOADER_LOG_LEVEL_STRINGS holds the same words in upper case, in
	 * the same order.
	 */
	String[] LOADER_LOG_LEVEL_Strings = {
		"Error",
		"Warning",
		"Info",
		"Trace",
		"Debug",
		"All"
	};

	String[] LOADER_LOG_LEVEL_STRINGS = {
		"ERROR",
		"WARNING",
		"INFO",
		"TRACE",
		"DEBUG",
		"ALL"
	};
}
