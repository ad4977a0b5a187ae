/*
 * Names a table by catalog, schema and identifier, tells remote tables apart, and builds the
 * SQLExceptions for an unknown or duplicate table and an unknown sequence.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import java.sql.SQLException;

public interface DatabaseTableName {
  public static final String DEFAULT_CATALOG_NAME = "";

  String getCatalogName();
  String getIdentifier();
  SQLException getExceptionDuplicateTable();
  SQLException getExceptionUnknownSequence();
  SQLException getExceptionUnknownTable();
  String getSchema();
  String getSQLTableName();
  boolean isRemoteTable();
  String toString();
}
