/*
 * A stored table row that extends DatabaseRow with a key for each index, deletion flags,
 * per-transaction locking and a consistent-row view for a given connection. Locking and update
 * methods take the connection and the table, and prepareForUpdate returns a DatabaseLogentry.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;

public interface DatabaseTableRow extends DatabaseRow {
  /**
   * checkLockCollision signals a collision by exception, while isLockCollision returns it as a
   * boolean.
   */
  public void checkLockCollision(DatabaseConnection connection, DatabaseTable dbTable)
    throws IOException, SQLException;
  public DatabaseTableRow getConsistentRow(DatabaseConnection connection, DatabaseTable dbTable)
    throws IOException;
  public DatabaseKey getKey();
  /**
   * getKey() takes no index number, while getKey(int) selects one index.
   */
  public DatabaseKey getKey(int indexNo);
  public boolean isConsistentEntryExists();
  public boolean isDeleted();
  public boolean isDeletedDummyRow();
  public boolean isLockCollision(DatabaseConnection connection, DatabaseTable dbTable)
    throws IOException;
  public boolean isLockedByOtherTrans(DatabaseConnection connection, DatabaseTable dbTable)
    throws IOException;
  public boolean isLockedByOwnTrans(DatabaseConnection connection);
  public boolean lock(DatabaseConnection connection, DatabaseTable dbTable) throws IOException;
  public DatabaseLogentry prepareForUpdate(DatabaseConnection connection, DatabaseTable dbTable)
    throws IOException;
  public void printContents(Console cons, String prefix);
  public void setColumnValue(DatabaseConnection connection, DatabaseTable dbTable,
    int colNo, ColumnDesc colDesc, DatabaseRow row, int rowColNo)
    throws SQLException;
  public void setConsistentRow(DatabaseTableRow tableRow);
}
