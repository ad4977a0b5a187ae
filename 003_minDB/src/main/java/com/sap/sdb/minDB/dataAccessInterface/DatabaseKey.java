/*
 * A comparable search key filled position by position from row columns or operator-value pairs,
 * carrying its index number and a test against a stop key.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.DatabaseRow;

import java.sql.SQLException;

public interface DatabaseKey extends Comparable {
  public void addCol(int keyPos, DatabaseRow row, int colNo) throws SQLException;
  public void addCol(int keyPos, ColumnDesc colDesc, byte operator, Object obj)
    throws SQLException;

  public int getIndexNo();

  public boolean isGreaterStopKey(DatabaseKey stopKey);

  public String toString();
}
