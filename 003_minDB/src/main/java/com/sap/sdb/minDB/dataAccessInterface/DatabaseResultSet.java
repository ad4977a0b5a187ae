/*
 * Collects result rows: it hands out fresh rows, accepts added rows, reports the size and resets.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.DatabaseRow;

public interface DatabaseResultSet {
  public int addRow(DatabaseRow row);
  public DatabaseRow getNewResultRow();
  public int getResultSize();
  public void reset();
  public void resultCreated();
}
