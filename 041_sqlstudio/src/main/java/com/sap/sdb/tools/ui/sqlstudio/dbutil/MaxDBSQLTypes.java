/*
 * Holds shared constants for MaxDB identifier length limits, data type names, character code types
 * and default-value clauses. All fields in an interface are implicitly public, static and final,
 * so implementing classes or direct references read them without an instance. The string arrays
 * group the single constants into lists.
 */
package com.sap.sdb.tools.ui.sqlstudio.dbutil;

/**
 * The interface describes the max string lenght of various constants (database objects
 * like tables, columns, schemas) and the maxdb datatypes.
 *
 */
public interface MaxDBSQLTypes{

  /**
   * The column, table and schema name limits are all 32. The number limit beside them is 38.
   */
  public static final int MAXDB_MAX_COLUMN_LENGTH = 32;  
  public static final int MAXDB_MAX_TABLE_LENGTH = 32;  
  public static final int MAXDB_MAX_SCHEMA_LENGTH = 32;  
  public static final int MAXDB_MAX_NUMBER_LENGTH = 38;  
  
  /**
   * Type names are uppercase keywords. The arrays below reuse these constants rather than
   * repeating the literals.
   */
  public static final String MAXDB_TYPE_CHAR = "CHAR";
  public static final String MAXDB_TYPE_VARCHAR = "VARCHAR";
  public static final String MAXDB_TYPE_BOOLEAN = "BOOLEAN";
  public static final String MAXDB_TYPE_FIXED = "FIXED";
  public static final String MAXDB_TYPE_FLOAT = "FLOAT";
  public static final String MAXDB_TYPE_INTEGER = "INTEGER";
  public static final String MAXDB_TYPE_SMALLINT = "SMALLINT";
  public static final String MAXDB_TYPE_LONG = "LONG";
  public static final String MAXDB_TYPE_DATE = "DATE";
  public static final String MAXDB_TYPE_TIME = "TIME";
  public static final String MAXDB_TYPE_TIMESTAMP = "TIMESTAMP";
  public static final String MAXDB_TYPE_CLOB = "CLOB";
  public static final String MAXDB_TYPE_BLOB = "BLOB";
  
  public static final String MAXDB_CODE_TYPE_ASCII = "ASCII";
  public static final String MAXDB_CODE_TYPE_UNICODE = "UNICODE";
  public static final String MAXDB_CODE_TYPE_BYTE = "BYTE";

  /**
   * The 12 entries include CLOB and BLOB but not LONG, and their order differs from the
   * declaration order: BOOLEAN, DATE, TIME and TIMESTAMP follow the large-object types. The
   * companion LONG list has 11 entries, with LONG in place of CLOB and BLOB.
   */
  public static final String[] ALL_MAXDB_TYPES =  { MAXDB_TYPE_CHAR,
                                                    MAXDB_TYPE_VARCHAR,
                                                    MAXDB_TYPE_FIXED,
                                                    MAXDB_TYPE_FLOAT,
                                                    MAXDB_TYPE_INTEGER,
                                                    MAXDB_TYPE_SMALLINT,
                                                    MAXDB_TYPE_CLOB,
                                                    MAXDB_TYPE_BLOB,
                                                    MAXDB_TYPE_BOOLEAN,
                                                    MAXDB_TYPE_DATE,
                                                    MAXDB_TYPE_TIME,
                                                    MAXDB_TYPE_TIMESTAMP};

  // the types for MaxDB versions that support the LONG datatype
  public static final String[] ALL_MAXDB_TYPES_LONG =  { MAXDB_TYPE_CHAR,
                                                    MAXDB_TYPE_VARCHAR,
                                                    MAXDB_TYPE_FIXED,
                                                    MAXDB_TYPE_FLOAT,
                                                    MAXDB_TYPE_INTEGER,
                                                    MAXDB_TYPE_SMALLINT,
                                                    MAXDB_TYPE_LONG,
                                                    MAXDB_TYPE_BOOLEAN,
                                                    MAXDB_TYPE_DATE,
                                                    MAXDB_TYPE_TIME,
                                                    MAXDB_TYPE_TIMESTAMP};


  /**
   * Lists all three code types, in the order ASCII, UNICODE, BYTE.
   */
  public static final String[] ALL_MAXDB_CODE_TYPES =  { MAXDB_CODE_TYPE_ASCII,
                                                         MAXDB_CODE_TYPE_UNICODE,
                                                         MAXDB_CODE_TYPE_BYTE};


  /**
   * The same list without UNICODE, leaving ASCII and BYTE.
   */
  public static final String[] ASCII_MAXDB_CODE_TYPES = { MAXDB_CODE_TYPE_ASCII,
                                                         MAXDB_CODE_TYPE_BYTE};


  /**
   * Default-clause constants hold lowercase SQL text that starts with the word "default", ready to
   * be placed into a statement.
   */
  public static final String MAXDB_DEFAULT_USER = "default user";  
  public static final String MAXDB_DEFAULT_USER_GROUP = "default usergroup";  
  public static final String MAXDB_DEFAULT_SYSDBA = "default sysdba";  
  
  /**
   * This constant named DATA holds the clause text "default date".
   */
  public static final String MAXDB_DEFAULT_DATA = "default date";  
  public static final String MAXDB_DEFAULT_TIME = "default time";  
  public static final String MAXDB_DEFAULT_TIMESTAMP = "default timestamp";  
  public static final String MAXDB_DEFAULT_TRUE = "default true";  
  public static final String MAXDB_DEFAULT_FALSE = "default false";
  public static final String MAXDB_DEFAULT_STAMP = "default stamp";
  public static final String MAXDB_DEFAULT_TRANSACTION = "default transaction";
  public static final String MAXDB_DEFAULT_SERIAL = "default serial";

  /**
   * The two UTC clauses follow the same "default" plus keyword pattern as the ones above.
   */
  public static final String MAXDB_DEFAULT_UTCDATE = "default utcdate";
  public static final String MAXDB_DEFAULT_UTCDIFF = "default utcdiff";

}
