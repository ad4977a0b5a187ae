/*
 * Snapshots the columns and primary key of a table reached through a remote JDBC source, then
 * answers metadata queries from that snapshot. The constructor borrows a connection from the
 * source named by the table's catalog, reads JDBC column and primary-key metadata, and releases
 * the connection at the end. Column arrays are 1-based with slot 0 reserved, so column n sits at
 * index n; index, file and remarks methods return fixed empty answers.
 */
package com.sap.sdb.minDB.dataAccess.remote;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.dataAccess.TableName;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseConnection;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseRemoteSource;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableName;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

public class RemoteTableMetadata implements DatabaseTableMetaData {
  private TableName m_tabname;
  private int m_maxNumericColNo = 0;
  private int m_maxObjectColNo = 0;
  /**
   * Key columns in key order: entry k holds the table column that is the k-th primary-key part,
   * and entry 0 is unused.
   */
  private int[] m_keyColNoList;
  /**
   * The inverse of m_keyColNoList: for each table column, its KEY_SEQ position, or -1 if it is not
   * part of the key.
   */
  private int[] m_keyColNoOfRowNo;
  private ColumnDesc[] m_colDescList;
  /**
   * Maps each column name, exactly as the driver reports it and compared case-sensitively, to its
   * 1-based column number.
   */
  private Hashtable m_colNameMap;

  public RemoteTableMetadata(DatabaseConnection dbConn, DatabaseTableName tname) throws SQLException {
    m_tabname = (TableName) tname;

    // The catalog name selects the remote source; a missing source or connection is reported as an
    // unknown table.
    DatabaseRemoteSource dbSrc = dbConn.getRemoteDataSource(tname.getCatalogName());
    if (dbSrc == null)
      throw tname.getExceptionUnknownTable();

    Connection conn = dbSrc.getConnection();
    if (conn == null)
      throw tname.getExceptionUnknownTable();

    ResultSet rs = conn.getMetaData().getColumns(null, m_tabname.getSchema(),
      m_tabname.getIdentifier(), null);
    LinkedList colDescList = new LinkedList();

    while (rs.next()) {
      int jdbcColumnType = rs.getInt("DATA_TYPE");
      int size = rs.getInt("COLUMN_SIZE");
      int scale = rs.getInt("DECIMAL_DIGITS");
      byte type = ColumnType.getColumnTypeFromSQLType(jdbcColumnType, size, scale);
      colDescList.add(new ColumnDesc(type, size, scale, rs.getString("COLUMN_NAME")));
    }

    rs.close();
    int maxColNo = colDescList.size();
    // No column rows means the table cannot be seen remotely, so the connection is released before
    // reporting it unknown.
    if (maxColNo == 0) {
      dbSrc.releaseConnection();
      throw tname.getExceptionUnknownTable();
    }

    m_maxNumericColNo = 0;
    m_maxObjectColNo = 0;
    m_keyColNoOfRowNo = new int[maxColNo + 1];
    m_colDescList = new ColumnDesc[maxColNo + 1];
    m_colDescList[0] = ColumnDesc.NIL_COL_DESC;
    m_colNameMap = new Hashtable();

    for (int i=1; i<=maxColNo; i++) {
      m_keyColNoOfRowNo[i] = -1;
      m_colDescList[i] = (ColumnDesc) colDescList.removeFirst();
      // Each maximum ends up as the highest column number of its kind, not a count: for numeric A,
      // string B and numeric C the numeric maximum is 3 and the object maximum 2.
      if (m_colDescList[i].isNumeric())
        m_maxNumericColNo = i;
      else
        m_maxObjectColNo = i;
      m_colNameMap.put(m_colDescList[i].getColumnName(), new Integer(i));
    }

    int maxKeyColumns = 0;
    try {
      rs = conn.getMetaData().getPrimaryKeys(null, m_tabname.getSchema(),
        m_tabname.getIdentifier());

      while (rs.next()) {
        String columnName = rs.getString("COLUMN_NAME");
        int keySeq = rs.getInt("KEY_SEQ");
        int colNo = getColumnNo(columnName);

        // KEY_SEQ positions start at 1 and cannot exceed the column count.
        if (keySeq < 1 || keySeq > maxColNo)
          throw ErrorMsg.unknownColumn("Invalid column number: " +
            " key column " + keySeq);

        m_keyColNoOfRowNo[colNo] = keySeq;
        maxKeyColumns++;
      }
    } catch (SQLException e) {
      try {
        rs.close();
      } finally {
        dbSrc.releaseConnection();
      }
      throw e;
    }

    rs.close();
    m_keyColNoList = new int[maxKeyColumns + 1];

    // Inverts the per-column key positions: for columns A=1, B=2, C=3 with key (C, A), C has
    // position 1 and A position 2, so m_keyColNoList becomes [0, 3, 1].
    for (int col=1; col<=maxColNo; col++) {
      if (m_keyColNoOfRowNo[col] > 0) {
        int keyCol = m_keyColNoOfRowNo[col];
        if (keyCol > maxKeyColumns)
          throw ErrorMsg.unknownColumn("Invalid column number: " + " key column " + keyCol);
        m_keyColNoList[keyCol] = col;
      }
    }

    dbSrc.releaseConnection();
  }

  public DatabaseTableName getDatabaseTableName() { return m_tabname; }
  public Object getSyncObj() { return this; }
  public String getSchemaName() { return m_tabname.getSchema(); }
  public String getTableIdentifier() { return m_tabname.getIdentifier(); }
  public String getRemarks() { return ""; }

  public void closeAndClearTreeFiles() {
  }

  public boolean containsColumn(String columnName) {
    return m_colNameMap.containsKey(columnName);
  }

  public boolean existsIndex() { return false; }

  public void deleteFiles(boolean deleteIndex) {
  }

  public ColumnDesc[] getColumnDescList() {
    return m_colDescList;
  }

  public int getColumnNo(String columnName) throws SQLException {
    Integer colNo = (Integer) m_colNameMap.get(columnName);
    if (colNo != null)
      return colNo.intValue();
    throw ErrorMsg.unknownColumn("Unknown column name: " + columnName);
  }

  public String getIndexName(int indexNo) { return null; }
  public Enumeration getIndexTableIterator() { return null; }
  public int[] getKeyColumnList() { return m_keyColNoList; }
  public int getKeyColumnNo(int colNo) { return m_keyColNoOfRowNo[colNo]; }
  /**
   * Slot 0 holds NIL_COL_DESC, so the count is one less than the array length; getMaxKeyColumns
   * follows the same rule.
   */
  public int getMaxColNo() { return m_colDescList.length - 1; }
  public int getMaxKeyColumns() { return m_keyColNoList.length - 1; }
  public int getMaxNumericColNo() { return m_maxNumericColNo; }
  public int getMaxObjectColNo() { return m_maxObjectColNo; }

  public DatabaseTableMetaData getDatabaseTableMetaData() {
    return this;
  }

  public ColumnDesc getColumnDesc(int colNo) throws SQLException {
    // Column number 0 is accepted and yields NIL_COL_DESC.
    if (m_colDescList != null && colNo >= 0 && colNo <= getMaxColNo())
      return m_colDescList[colNo];
    throw ErrorMsg.unknownColumn("Invalid column number: " + colNo);
  }
}
