/*
 * Exposes a named cache's access and hit counts, its configured limits and peak usage, and setters
 * for those limits; the setters and setDefaultSize declare SQLException, so a change can be
 * refused.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import java.sql.SQLException;

// methods for adapting cache parameters

public interface DatabaseCache {
  long getAccessCount();
  String getCacheName();
  long getHitCount();
  long getMaxCacheSize();
  int getMaxEntries();
  long getMaxEntrySize();
  long getMaxUsedCacheSize();
  int getMaxUsedEntries();
  long getMaxUsedEntrySize();
  void resetStatistics();
  void setDefaultSize() throws SQLException;
  void setMaxCacheSize(long n) throws SQLException;
  void setMaxEntries(int n) throws SQLException;
  void setMaxEntrySize(long n) throws SQLException;
}
