/*
 * Exposes the column metadata held by a ResultSetRowHandling through the JDBC ResultSetMetaData
 * interface. Column count, names, schema and table names come from its lists, while type, type
 * name and precision are mapped from its per-column byte codes by ColumnType. Every column is
 * reported as read-only, and the remaining queries throw the exception from ErrorMsg.notSupported.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataImpl implements ResultSetMetaData {
  /**
   * Source of every answer; set once by the constructor and queried anew on each call, so nothing
   * is cached here.
   */
  private ResultSetRowHandling m_result;

  public String getCatalogName(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.getCatalogName");
  }

  public String getColumnClassName(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.getColumnClassName");
  }

  public int getColumnCount() throws SQLException {
    return m_result.getColumnCount();
  }
  
  @Override
public int getColumnDisplaySize(int column) throws SQLException {
	  throw ErrorMsg.notSupported("ResultSetMetaData.getColumnDisplaySize");
}

public String getColumnLabel(int column) throws SQLException {
	throw ErrorMsg.notSupported("ResultSetMetaData.getColumnLabel");
}

  /**
   * Unlike getColumnLabel, which throws, the name comes from the result's name list through
   * getName.
   */
  public String getColumnName(int column) throws SQLException {
	  
    return getName(m_result.getColumnNameList(), column);
  }

  /**
   * An out-of-range column yields internal code 0, which is still handed to ColumnType rather than
   * raising an error.
   */
  public int getColumnType(int column) throws SQLException {
    return ColumnType.getSQLType(getInternalColType(column));
  }

  public String getColumnTypeName(int column) throws SQLException {
    return ColumnType.getTypeName(getInternalColType(column));
  }

  public int getPrecision(int column) throws SQLException {
    return ColumnType.getPrecision(getInternalColType(column));
  }

  /**
   * Scale is fixed at 0 for every column, whatever its type.
   */
  public int getScale(int column) throws SQLException {
    return 0;
  }

  public String getSchemaName(int column) throws SQLException {
    return getName(m_result.getSchemaList(), column);
  }

  public String getTableName(int column) throws SQLException {
    return getName(m_result.getTabIdentifierList(), column);
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.isAutoIncrement");
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.isCaseSensitive");
  }

  public boolean isCurrency(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.isCurrency");
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    return false;
  }

  public int isNullable(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.isNullable");
  }

  public boolean isReadOnly(int column) throws SQLException {
    return true;
  }

  public boolean isSearchable(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.isSearchable");
  }

  public boolean isSigned(int column) throws SQLException {
    throw ErrorMsg.notSupported("ResultSetMetaData.isSigned");
  }

  public boolean isWritable(int column) throws SQLException {
    return false;
  }

  //- end interface to JDBC
  ResultSetMetaDataImpl(ResultSetRowHandling result) {
    m_result = result;
  }

  /**
   * Uses the column number directly as the array index and accepts only 1 to length - 1, so entry
   * 0 is never read; with four entries, columns 1 to 3 map to entries 1 to 3, and column 0, 4 or
   * any negative number gives 0.
   */
  private byte getInternalColType( int column ) {
    byte[] columnTypeList = m_result.getColumnTypeList();
    return (column > 0 && column < columnTypeList.length)
          ? columnTypeList[column] : 0;
  }

  /**
   * A one-entry list answers for every column, even an out-of-range one; otherwise the index is
   * used as is, so with three entries column 2 gives s[2] while column 0 or 3 gives null.
   */
  private String getName(String[] s, int i) throws SQLException {
    if (s.length == 1)
      return s[0];
    else
      return i > 0 && i < s.length ?
        s[i] : null;
  }

}
