/*
 * Defines the loader's option codes as int constants, each paired with one or more String arrays
 * that are read by using the code as an index. For example DUPLICATES_UPDATE is 1, so
 * DUPLICATES_STRINGS[1] gives "UPDATE DUPLICATES" and DUPLICATES_LABELS[1] gives "Update
 * duplicates". Within a group the codes run from 0 upward with no gaps, so a new code has to be
 * appended to every array of its group at the matching position. The transport initial positions
 * are the exception: their codes are negative.
 */
package com.sap.sdb.tools.ui.loader;

public interface ILoaderProperties
{
  /*
   * duplicate settings of record method
   */
  public static final int    DUPLICATES_REJECT                = 0;
  public static final int    DUPLICATES_UPDATE                = 1;
  public static final int    DUPLICATES_IGNORE                = 2;
  /**
   * LABELS holds the mixed-case text and STRINGS the upper-case text for the same code, so both
   * must keep three entries in code order.
   */
  public static final String DUPLICATES_LABELS[]              = { "Reject duplicates", "Update duplicates", "Ignore duplicates" };
  public static final String DUPLICATES_STRINGS[]             = { "REJECT DUPLICATES", "UPDATE DUPLICATES", "IGNORE DUPLICATES" };

  /*
   * date/time format
   */
  public static final int    DATE_TIME_FORMAT_EUR             = 0;
  public static final int    DATE_TIME_FORMAT_INTERNAL        = 1;
  public static final int    DATE_TIME_FORMAT_ISO             = 2;
  public static final int    DATE_TIME_FORMAT_JIS             = 3;
  public static final int    DATE_TIME_FORMAT_USA             = 4;
  public static final String DATE_TIME_FORMAT_LABELS[]        = { "Eur", "Internal", "Iso", "Jis", "USA" };
  public static final String DATE_TIME_FORMAT_STRINGS[]       = { "EUR", "INTERNAL", "ISO", "JIS", "USA" };

  /**
   * The date, time and timestamp pattern arrays are all indexed by the DATE_TIME_FORMAT code. For
   * example, ISO (2) gives "YYYY-MM-DD", "HH:MM:SS" and "YYYY-MM-DD HH:MM:SS.MMMMMM". ISO and JIS
   * share the date and time patterns but differ in the timestamp pattern.
   */
  public static final String DATE_FORMAT_STRINGS[]            = { "DD.MM.YYYY", "YYYYMMDD", "YYYY-MM-DD", "YYYY-MM-DD", "MM/DD/YYYY" };
  public static final String TIME_FORMAT_STRINGS[]            = { "HH.MM.SS", "HHHHMMSS", "HH:MM:SS", "HH:MM:SS", "HH:MM AM (PM)" };
  public static final String TIMESTAMP_FORMAT_STRINGS[]       = { "YYYY-MM-DD-HH.MM.SS.MMMMMM", "YYYYMMDDHHMMSSMMMMMM", "YYYY-MM-DD HH:MM:SS.MMMMMM", "YYYY-MM-DD-HH.MM.SS.MMMMMM", "YYYY-MM-DD-HH.MM.SS.MMMMMM" };

  /*
   * decimal separator
   */
  public static final int    DECIMAL_SEPARATOR_POINT          = 0;
  public static final int    DECIMAL_SEPARATOR_COMMA          = 1;
  /**
   * Indexed by the decimal separator code, so COMMA (1) selects ",".
   */
  public static final String DECIMAL_SEPARATOR_STRINGS[]      = { ".", "," };
  public static final String DECIMAL_SEPARATOR_LABELS[]       = { "Point", "Comma" };

  /*
   * thousand separator
   */
  public static final int    THOUSAND_SEPARATOR_NONE          = 0;
  public static final int    THOUSAND_SEPARATOR_POINT         = 1;
  public static final int    THOUSAND_SEPARATOR_COMMA         = 2;
  public static final int    THOUSAND_SEPARATOR_BLANK         = 3;
  /**
   * Four entries, one for each of the codes 0 to 3. BLANK (3) selects a single space.
   */
  public static final String THOUSAND_SEPARATOR_STRINGS[]     = { "", ".", ",", " " };
  public static final String THOUSAND_SEPARATOR_LABELS[]      = { "None", "Point", "Comma", "Blank" };

  /*
   * file format
   */
  public static final int    FILE_FORMAT_CSV                  = 0;
  public static final int    FILE_FORMAT_FWV                  = 1;
  public static final int    FILE_FORMAT_RECORDS              = 2;
  public static final int    FILE_FORMAT_PAGES                = 3;
  public static final int    FILE_FORMAT_DDL                  = 4;
  /**
   * Indexed by the FILE_FORMAT code, so DDL (4) selects "DDL".
   */
  public static final String FILE_FORMAT_STRINGS[]            = { "CSV", "FWV", "RECORDS", "PAGES", "DDL" };

  /*
   * file encoding
   */
  public static final int    FILE_ENCODING_DYNAMIC            = 0;
  public static final int    FILE_ENCODING_ASCII              = 1;
  public static final int    FILE_ENCODING_UCS2               = 2;
  public static final int    FILE_ENCODING_UTF8               = 3;
  /**
   * Indexed by the FILE_ENCODING code, so UTF8 (3) selects "UTF8".
   */
  public static final String FILE_ENCODING_STRINGS[]          = { "DYNAMIC", "ASCII", "UCS2", "UTF8" };

  /*
   * file extension
   */
  public static final String DATAFILE_EXTENSIONS_TABLE[]      = { "*.DATA", "*.CSV", "*.FWV", "*.RECORDS", "*.PAGES" };
  public static final String DATAFILE_EXTENSIONS_SCHEMA[]     = { "*.DATA0000", "*.RECORDS0000", "*.PAGES0000" };

  public static final String CATALOGFILE_EXTENSIONS[]         = { "*.CATALOG", "*.*" };

  /*
   * LOB storage
   */
  public static final int    LOB_STORAGE_PER_COLUMN           = 0;
  public static final int    LOB_STORAGE_PER_VALUE            = 1;
  /**
   * PER_COLUMN (0) maps to "COLUMN" but PER_VALUE (1) maps to "TABLE", so the text does not follow
   * the constant name.
   */
  public static final String FILE_LOB_STORAGE_STRINGS[]       = { "COLUMN", "TABLE" };

  public static final int    MAXIMUM_ERROR_COUNT              = 1;

  /*
   * transport tab
   */
  public static final int    TRANSPORT_DIRECTION_EXPORT       = 0;
  public static final int    TRANSPORT_DIRECTION_IMPORT       = 1;
  public static final int    TRANSPORT_DIRECTION_TRANSPORT    = 2;
  public static final String TRANSPORT_DIRECTION_STRINGS[]    = { "EXPORT", "IMPORT", "TRANSPORT" };
  /**
   * The upper-case and mixed-case arrays are both indexed by the direction code; IMPORT (1) gives
   * "IMPORT" and "Import".
   */
  public static final String TRANSPORT_DIRECTION_Strings[]    = { "Export", "Import", "Transport" };

  public static final int    TRANSPORT_PART_COLUMNS           = 0;
  public static final int    TRANSPORT_PART_TABLE             = 1;
  public static final int    TRANSPORT_PART_SCHEMA            = 2;
  public static final int    TRANSPORT_PART_USER              = 3;
  public static final int    TRANSPORT_PART_DB                = 4;
  /**
   * Part codes run from COLUMNS (0) to DB (4). The upper-case and mixed-case arrays share this
   * order.
   */
  public static final String TRANSPORT_PART_STRINGS[]         = { "COLUMNS", "TABLE", "SCHEMA", "USER", "DB" };
  public static final String TRANSPORT_PART_Strings[]         = { "Columns", "Table", "Schema", "User", "DB" };

  public static final int    TRANSPORT_TYPE_GENERATE          = 0;
  public static final int    TRANSPORT_TYPE_EXECUTE           = 1;
  public static final String TRANSPORT_TYPE_STRINGS[]         = { "GENERATE", "EXECUTE" };

  /**
   * These codes are negative, so they cannot index the array directly; adding 2 lines them up. For
   * example, RESTART -1 + 2 = 1 gives "RESTART".
   */
  public static final int    TRANSPORT_INITIAL_POSITION_START   = -2;
  public static final int    TRANSPORT_INITIAL_POSITION_RESTART = -1;
  public static final String TRANSPORT_INITIAL_POSITION_STRINGS[] = { "START", "RESTART" };

  public static final int    TRANSPORT_MEDIUM_FILE            = 0;
  public static final int    TRANSPORT_MEDIUM_PIPE            = 1;
  public static final int    TRANSPORT_MEDIUM_TAPE            = 2;
  public static final String TRANSPORT_MEDIUM_STRINGS[]       = { "FILE", "PIPE", "TAPE" };

  public static final int    TRANSFORMATION_PACKAGE_REFERENCE_DB      = 0;
  public static final int    TRANSFORMATION_PACKAGE_REFERENCE_USER    = 1;
  public static final int    TRANSFORMATION_PACKAGE_REFERENCE_SCHEMA  = 2;
  public static final int    TRANSFORMATION_PACKAGE_REFERENCE_TABLE   = 3;
  /**
   * The order here is the reverse of TRANSPORT_PART: TABLE is 3 here but 1 there, so codes from
   * one group must not be used for the other.
   */
  public static final String TRANSFORMATION_PACKAGE_REFERENCE_STRINGS[] = { "DB", "USER", "SCHEMA", "TABLE" };

  public static final int    STREAM_CONFIGURATION_EXCLUDE = 0;
  public static final int    STREAM_CONFIGURATION_INCLUDE = 1;
  /**
   * Indexed by the stream configuration code, so INCLUDE (1) selects "INCLUDE".
   */
  public static final String STREAM_CONFIGURATION_STRINGS[] = { "EXCLUDE", "INCLUDE" };

  /*
   * loader log level
   */
  public static final int    LOADER_LOG_LEVEL_ERROR       = 0;
  public static final int    LOADER_LOG_LEVEL_WARNING     = 1;
  public static final int    LOADER_LOG_LEVEL_INFO        = 2;
  public static final int    LOADER_LOG_LEVEL_TRACE       = 3;
  public static final int    LOADER_LOG_LEVEL_DEBUG       = 4;
  public static final int    LOADER_LOG_LEVEL_ALL         = 5;

  /**
   * Both log level arrays are indexed by the level code 0 to 5. The _Strings array holds the
   * mixed-case text and _STRINGS the upper-case text.
   */
  public static final String LOADER_LOG_LEVEL_Strings[]   = { "Error", "Warning", "Info", "Trace", "Debug", "All" };
  public static final String LOADER_LOG_LEVEL_STRINGS[]   = { "ERROR", "WARNING", "INFO", "TRACE", "DEBUG", "ALL" };

}
