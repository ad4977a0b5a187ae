/*
 * Exposes a session's autocommit flag, its lock-collision state, its named remote data sources and
 * its catalog.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import java.sql.SQLException;

public interface DatabaseConnection {
  public boolean getAutoCommit();

  public boolean isCollided();
  public void resetCollision();
  public void waitIfCollided() throws SQLException;

  public DatabaseRemoteSource getRemoteDataSource(String name);
  public DatabaseCatalog getDatabaseCatalog();
}
