/*
 * Lets a database on the server be shut down by name.
 */
package com.sap.sdb.minDB.dataAccessInterface;

public interface DatabaseServer {
  public void shutdown(String databaseName);
}
