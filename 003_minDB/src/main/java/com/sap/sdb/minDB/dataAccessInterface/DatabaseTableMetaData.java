/*
 * The column and key description of a table: column descriptions by number and name, the key
 * column list, index names and counts, and an object to synchronize on; RemoteTableMetadata
 * implements it with 1-based column numbers.
 */
package com.sap.sdb.minDB.dataAccessInterface;

import com.sap.sdb.minDB.common.ColumnDesc;

import java.sql.SQLException;
import java.util.Enumeration;

public interface DatabaseTableMetaData extends DatabaseTableObj {
  public boolean containsColumn(String colName);
  public boolean existsIndex();
  public ColumnDesc getColumnDesc(int tabColNo) throws SQLException;
  public ColumnDesc[] getColumnDescList();
  public int getColumnNo(String colName) throws SQLException;
  public String getIndexName(int indexNo);
  public Enumeration getIndexTableIterator();
  public int[] getKeyColumnList();
  public int getKeyColumnNo(int rowNo);
  public int getMaxColNo();
  public int getMaxKeyColumns();
  public int getMaxNumericColNo();
  public int getMaxObjectColNo();
  public Object getSyncObj();
}
