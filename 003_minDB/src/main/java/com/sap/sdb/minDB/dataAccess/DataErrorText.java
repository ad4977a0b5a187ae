/*
 * Holds the message texts of the data access layer's errors; most end in a separator so that
 * callers can append the name or path involved.
 */
package com.sap.sdb.minDB.dataAccess;

abstract class DataErrorText {
  /**
   * DataFile.dropFile appends the absolute path of the file that could not be deleted.
   */
  static final String CANNOT_DELETE_FILE = "Cannot delete the file: ";
  static final String CANNOT_DROP_ADMIN =
    "Cannot drop the only one administrator: ";
  static final String CANNOT_DROP_CONNECTED_USER =
    "Cannot drop connected user: ";
  /**
   * DataFile.renameFile appends both absolute paths, joined by " into ".
   */
  static final String CANNOT_RENAME_FILE = "Cannot rename file: ";
  static final String CONNECTION_AUTO_COMMIT =
    "Connection is in auto-commit mode";
  static final String DATABASE_FOLDER_ALREADY_LOADED =
    "Database folder already loaded, database folder ignored";
  /**
   * DataFile.createFolder appends the absolute path and the exception text in parentheses.
   */
  static final String DATABASE_FOLDER_NOT_ACCESSIBLE =
    "Database folder not accessible: ";
  static final String DATABASE_NOT_ACCESSIBLE =
    "Database not accessible (shutdown)";
  static final String DUPLICATE_DATABASE_FOLDER =
    "Duplicate database folder: ";
  static final String DUPLICATE_INDEX_NAME = "Duplicate index name: ";
  static final String DUPLICATE_INTERNAL_SCHEMA =
    "Duplicate internal schema name: ";
  static final String DUPLICATE_SCHEMA_NAME = "Duplicate user/schema name: ";
  static final String DUPLICATE_SEQUENCE_NAME = "Duplicate sequence name: ";
  /**
   * DataFile.checkDuplFile also uses this text when a table file or its ~ auxiliary file already
   * exists.
   */
  static final String DUPLICATE_TABLE_NAME = "Duplicate table name: ";
  static final String DUPLICATE_TRIGGER = "Duplicate trigger";
  static final String DUPLICATE_UNIQUE_INDEX = "Duplicate unique index: ";
  static final String FILE_ENTRY_NOT_FOUND = "File entry not found: ";
  static final String FILE_ENTRY_VERSION_MISMATCH =
    "File entry version does not match";
  static final String FOLDER_NOT_ACCESSIBLE =
    "Folder not accessible: ";
  /**
   * Ends with an opening quote, ahead of the folder name a caller appends.
   */
  static final String INVALID_DATABASE_FOLDER = "Invalid database folder: '";
  static final String INVALID_LARGE_OBJ_COLUMN_TYPE =
    "Invalid large object column type: ";
  static final String INVALID_LARGE_OBJ_ID = "Invalid large object ID: ";
  static final String LOCK_COLLISION = "Lock collision: ";
  static final String LOCK_REQUEST_TIMEOUT = "Lock request timeout: ";
  static final String NULL_KEY_COLUMN = "Null value in key column not allowed";
  /**
   * DataFile.getVersionFromStream completes it with the caption, the found and expected versions
   * and an optional file path.
   */
  static final String STREAM_VERSION_MISMATCH =
    "Stream version does not match: ";
  static final String TABLE_FILE_MISMATCH =
    "Table file does not match table meta data: ";
  static final String TABLE_VERSION_MISMATCH =
    "Table file version does not match";
  static final String UNKNOWN_AFTER_IMAGE_LOGENTRY =
    "Unknown after image log entry type: ";
  static final String UNKNOWN_INDEX_NAME = "Unknown index name: ";
  static final String UNKNOWN_SCHEMA_NAME = "Unknown user/schema name: ";
  static final String UNKNOWN_SEQUENCE_NAME = "Unknown sequence name: ";
  static final String UNKNOWN_TRIGGER = "Unknwon trigger";
  static final String UNKNOWN_USER_PASSWORD =
    "Unknown user name/password combination";
  static final String UNLOADED_TABLE = "Table is unloaded: ";
}
