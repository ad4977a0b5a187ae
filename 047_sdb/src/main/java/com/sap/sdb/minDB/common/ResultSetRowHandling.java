package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

// Handling/provision of the current result row plus its meta data
// - meta data: column names, column types, column count, ...
// - data: handling based on the current result row of type Row
public abstract class ResultSetRowHandling extends ResultSetDummy {

  // meta data

  // triggers the initialization of the meta data lists if they are not already done
  public abstract void triggerInitMetaData() throws SQLException;

  /**
   * Resolves a column name, bare or qualified as "table.column", to its 1-based number. Matching
   * is exact and case-sensitive. The lookup map is built on the first call and kept until
   * clearReferences.
   */
  public int findColumn(String colName) throws SQLException {
    Integer colIdx;
    if (m_colNameMap == null) {
      // map name entries to column number
      if (m_colNameList == null) {
        // no meta data, yet --> at first, try to retrieve them from the implementation
        this.triggerInitMetaData();
      }
      m_colNameMap = new HashMap();
      // This starts at 1 because index 0 of the meta data arrays is unused. When two columns share
      // a name, the first put is kept, so the lower column number is returned.
      for (int i=1; i < m_colNameList.length; i++) {
        String tabName;
        colIdx = new Integer(i);
        // A single table identifier applies to every column; otherwise there is one identifier per
        // column.
        tabName = (m_tabIdentifierList.length > 1) ? m_tabIdentifierList[i] : m_tabIdentifierList[0];
        if (!m_colNameMap.containsKey(m_colNameList[i])) {
          m_colNameMap.put(m_colNameList[i], colIdx);
        }
        if (!m_colNameMap.containsKey(tabName + "." + m_colNameList[i])) {
          m_colNameMap.put(tabName + "." + m_colNameList[i], colIdx);
        }
      }
    }
    colIdx = (Integer)m_colNameMap.get(colName);
    // An unknown name throws instead of returning a sentinel index.
    if (colIdx == null) {
      throw ErrorMsg.unknownColumn("Unknown result column name: " + colName);
    }
    return colIdx.intValue();
  }

  // data

  public InputStream getBinaryStream(int colNo) throws SQLException {
    byte[] chCol = this.getBytes(colNo);
    // A SQL NULL column yields null, not an empty stream.
    return (chCol == null) ? null : new ByteArrayInputStream(chCol);
  }

  public Blob getBlob(int colNo) throws SQLException {
    Blob blob = null;
    m_currColNo = colNo;
    this.checkResultRow();
    // A stored Blob object is returned as is only in column state 5. Any other state, or an object
    // that is not a Blob, falls back to wrapping the binary content.
    if (m_currRow.getColumnState(colNo) == 5) {
      Object objCol = m_currRow.getObjectCol(colNo);
      if (objCol != null && objCol instanceof Blob) {
        blob = (Blob)objCol;
      }
    }
    if (blob == null) {
      byte[] blCol = m_currRow.getBinaryCol(colNo);
      blob = (blCol == null) ? null : new BlobImpl(blCol);
    }
    return blob;
  }

  public byte[] getBytes(int colNo) throws SQLException {
    m_currColNo = colNo;
    this.checkResultRow();
    return m_currRow.getBinaryCol(colNo);
  }

  public Reader getCharacterStream(int colNo) throws SQLException {
    String chCol = this.getString(colNo);
    return (chCol == null) ? null : new StringReader(chCol);
  }

  public Clob getClob(int colNo) throws SQLException {
    Clob clob = null;
    m_currColNo = colNo;
    this.checkResultRow();
    // Same rule as getBlob: a stored Clob is used only in state 5; otherwise the character content
    // is wrapped.
    if (m_currRow.getColumnState(colNo) == 5) {
      Object objCol = m_currRow.getObjectCol(colNo);
      if (objCol != null && objCol instanceof Clob) {
        clob = (Clob)objCol;
      }
    }
    if (clob == null) {
      String chCol = m_currRow.getCharCol(colNo);
      clob = (chCol == null) ? null : new ClobImpl(chCol);
    }
    return clob;
  }

  public double getDouble(int colNo) throws SQLException {
    m_currColNo = colNo;
    this.checkResultRow();
    return m_currRow.getDoubleCol(colNo);
  }

  public long getLong(int colNo) throws SQLException {
    m_currColNo = colNo;
    this.checkResultRow();
    return m_currRow.getNumericCol(colNo);
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    if (m_colNameList == null) {
      this.triggerInitMetaData();
    }
    return new ResultSetMetaDataImpl(this);
  }

  public Object getObject(int colNo) throws SQLException {
    m_currColNo = colNo;
    this.checkResultRow();
    return m_currRow.getObjectCol(colNo);
  }

  public String getString(int colNo) throws SQLException {
    m_currColNo = colNo;
    this.checkResultRow();
    return m_currRow.getCharCol(colNo);
  }

  /**
   * This refers to the column of the last getter. Right after setCurrentRow the number is 0, so
   * calling this before any getter throws an unknown-column error.
   */
  public boolean wasNull() throws SQLException {
    this.checkResultRow();
    return m_currRow.isNull(m_currColNo);
  }

  public ResultSetRowHandling() {
    // Starts with no row and no meta data; all lists stay null until initMetaData runs.
    clearReferences();
  }

  // checks the current result row and the column number
  private void checkResultRow() throws SQLException {
    if (m_currRow == null) {
      throw ErrorMsg.newSQLException("Undefined result row", -4001);
    } else if (m_currColNo < 1 || m_currColNo > m_currRow.getMaxColNo()) {
      throw ErrorMsg.unknownColumn("Unknown column number: " + m_currColNo);
    }
  }

  // releases all temporary references
  public void clearReferences() {
    m_currColNo = 0;
    m_currRow = null;
    m_schemaList = null;
    m_tabIdentifierList = null;
    m_colNameList = null; 
    m_colTypeList = null;
    m_colNameMap = null;
  }

  // returns the number of columns in the result set
  int getColumnCount() {
    if (m_colNameList != null) {
      // Minus one for the unused index 0: a list of length 4 means 3 columns. Without meta data
      // the row's width is used, and -1 means neither is known.
      return m_colNameList.length - 1;
    } else if (m_currRow != null) {
      return m_currRow.getMaxColNo();
    } else {
      return -1;
    }
  }

  // returns the list of column names of the result
  public String[] getColumnNameList() {
    return m_colNameList;
  }

  // returns the column type of the specified column
  public byte getColumnType(int colNo) {
    // Out-of-range numbers, including 0, return type 0 rather than throwing.
    return (colNo > 0 && colNo < m_colTypeList.length) ?  m_colTypeList[colNo] : 0;
  }

  // returns the list of column types of the result
  public byte[] getColumnTypeList() {
    return m_colTypeList;
  }

  // returns the current result row
  public Row getCurrentRow() {
    return m_currRow;
  }

  // returns the list of table schemas of the result
  public String[] getSchemaList() {
    return m_schemaList;
  }

  // returns the list of table identifiers of the result
  public String[] getTabIdentifierList() {
    return m_tabIdentifierList;
  }

  /**
   * Stores the arrays as given. Each must hold one slot more than the column count, with column
   * entries from index 1.
   */
  public void initMetaData(String[] schemaList, String[] tabIdentifierList,
                           String[] colNameList, byte[] colTypeList) {
    m_schemaList = schemaList;
    m_tabIdentifierList = tabIdentifierList;
    m_colNameList = colNameList;
    m_colTypeList = colTypeList;
  }

  public void printMetaData(Console console) {
    for (int i=1; i < m_colTypeList.length; i++) {
      // The schema and table lists hold either one entry shared by all columns or one entry per
      // column.
      String schema = (m_schemaList.length == 1) ? m_schemaList[0] : m_schemaList[i];
      String tabId = (m_tabIdentifierList.length == 1) ? m_tabIdentifierList[0] : m_tabIdentifierList[i];
      console.writeln("      " + i + " " + schema + "." + tabId + ": " + m_colNameList[i] + " (" + ColumnType.getTypeName(m_colTypeList[i]) + ")");
    }
  }

  // removes the current result row
  public void resetCurrentRow() {
    m_currRow = null;
    m_currColNo = 0;
  }

  // sets the current result row
  public void setCurrentRow(Row row) {
    m_currRow = row;
    // Resets the column number so wasNull cannot report on a column of the previous row.
    m_currColNo = 0;
  }

  // The currently hold result row;
  // Prescribes/provides the content to be returned by the getXXX methods.
  private Row m_currRow;

  // The column number (as passed by the last getXXX method).
  private int m_currColNo;

  // The result set's meta data.
  // All arrays contain one element more than the number of columns;
  // column entries start at index '1'.

  // cached parameters
  private String[] m_schemaList;      // list of the table schemas associated to the columns (which become visible after the projection)
  private String[] m_tabIdentifierList;     // list of the table identifiers associated to the columns (which become visible after the projection)
  private String[] m_colNameList;     // list of the column names (which become visible after the projection)
  private byte[] m_colTypeList;       // list of the column types (which become visible after the projection)

  // a lookup table to speed up the access by column identifier
  private HashMap m_colNameMap;
}
