/*
 * The common base of table objects: name parts, remarks, access to the metadata and file cleanup;
 * RemoteTableMetadata makes the cleanup methods no-ops.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import java.io.IOException;
import java.sql.SQLException;

public interface DatabaseTableObj {
  public void closeAndClearTreeFiles() throws IOException;

  public void deleteFiles(boolean indexDelete) throws IOException;

  public DatabaseTableMetaData getDatabaseTableMetaData() throws SQLException;
  public DatabaseTableName getDatabaseTableName();
  public String getRemarks();
  public String getSchemaName();
  public String getTableIdentifier();
}
