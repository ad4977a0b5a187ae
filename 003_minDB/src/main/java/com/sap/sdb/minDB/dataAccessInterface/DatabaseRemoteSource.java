/*
 * Lends a JDBC connection; RemoteTableMetadata calls releaseConnection once it is finished with
 * it.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseRemoteSource {
  public Connection getConnection() throws SQLException;
  public void releaseConnection() throws SQLException;
}
