/*
 * Extends table metadata with the operations on a table's data: loading, index and trigger upkeep,
 * key lookup and iteration, and row insert, delete and update with locking and log entries.
 * Row-changing methods take the calling DatabaseConnection, and the logging methods return a
 * DatabaseLogentry of the kind replacePersistentRow accepts together with a row.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;
import java.util.LinkedList;

public interface DatabaseTable extends DatabaseTableMetaData {
  public void addTrigger(DatabaseTrigger trigger) throws IOException, SQLException;
  public DatabaseLogentry afterImageRowLogging(DatabaseConnection connection,
    DatabaseTableRow dbRow);

  public void checkLoaded() throws SQLException;
  public void closeRemoteConnection();
  /**
   * colNoList and sortOrderList are untyped LinkedLists, so the compiler does not check their
   * element types.
   */
  public void createIndex(String indexName, boolean unique, LinkedList colNoList, LinkedList sortOrderList)
    throws IOException, SQLException;
  public void dropIndex(String indexName) throws IOException, SQLException;
  public void dropTrigger(int type) throws IOException, SQLException;
  /**
   * checkLoaded reports failure with SQLException, while ensureTableIsLoaded reports it with
   * IOException.
   */
  public void ensureTableIsLoaded() throws IOException;
  public DatabaseTableRow findRow(DatabaseKey databaseKey) throws IOException;
  public DatabaseTrigger getDeleteTrigger();
  public DatabaseTrigger getInsertTrigger();
  public DatabaseIterator getIteratorGreaterEqual(DatabaseKey key, DatabaseRow[] sqlParameters)
    throws IOException, SQLException;
  public DatabaseKey getNewKey();
  public DatabaseTableRow getNewRow();
  public DatabaseTableRow getNewRowCopyParam(DatabaseConnection connection, DatabaseRow row)
    throws SQLException;
  public int getRowCount();
  public DatabaseTrigger getUpdateTrigger();

  public DatabaseLogentry insertRowWithLogging(DatabaseConnection connection,
    DatabaseTableRow dbRow) throws IOException, SQLException;

  public boolean isCachedTable();
  public boolean isReadOnly();
  /**
   * isRemote, isTemporary, isCachedTable and isReadOnly classify the table; of these, only
   * read-only has a setter.
   */
  public boolean isRemote();
  public boolean isTemporary();

  public void lockInsert(DatabaseConnection connection, boolean readFromRemoteSource)
    throws IOException, SQLException;
  public void lockTable(DatabaseConnection connection, boolean isExclLock) throws SQLException;

  public DatabaseLogentry markRowDeletedWithLogging(DatabaseConnection connection, DatabaseTableRow dbRow)
    throws IOException;

  public void markTableUpdated() throws IOException;
  public boolean prepareRowForInsert(DatabaseConnection connection, DatabaseTableRow dbRow)
    throws IOException, SQLException;
  public void printTableContents(Console cons);
  public void removeGarbageIndexRows(int indexNo, LinkedList rowNoList)
    throws IOException;

  public void removeStmtHandler(DatabaseStmtHandler stmtHandler);

  /**
   * removeRow and findRow locate a row by DatabaseKey; selectRow also takes SQL parameter values.
   */
  public DatabaseTableRow removeRow(DatabaseKey databaseKey, boolean existsGarbageIndexEntry)
    throws IOException;
  public void replacePersistentRow(DatabaseTableRow dbRow, DatabaseLogentry dbLogentry)
    throws IOException;

  public DatabaseTableRow selectRow(DatabaseKey databaseKey, DatabaseRow[] sqlParameters)
    throws IOException, SQLException;
  /**
   * The description set here supplies the column and qualification strings that DatabaseSelectDesc
   * declares.
   */
  public void setSelectDesc(DatabaseSelectDesc selectDesc);

  public void setReadOnly(boolean setReadOnly);
  public void updateRowIndexEntries(DatabaseConnection connection, DatabaseTableRow tableRow)
    throws IOException, SQLException;
}
