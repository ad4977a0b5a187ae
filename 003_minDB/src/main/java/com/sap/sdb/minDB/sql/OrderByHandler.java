package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccess.ResultSetOrderBy;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseResultSet;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * internal structure for order by handling
 */

class OrderByHandler {

  /** whether any descending column is explicitly specified */
  private boolean m_descendingColFound = false;

  /** do all columns come from the same table ? */
  private boolean m_isOnlyOneTable = true;

  /** whether the result set rows are in primary key order */
  private boolean m_isPrimaryKeyOrder = false;

  /** is this a group by clause */
  private boolean m_isGroupBy = false;

  // the following fields are used only during parsing
  /** column name of the order by columns */
  private LinkedList m_colNames;

  /** table names */
  private LinkedList m_tabNames;

  /** ascending or descending */
  private LinkedList m_isAscendingList;

  // the following fields are prepared after parsing
  /** column numbers of the order by columns in the result set */
  private int [] m_orderByResultColNo = null;

  /** ascending / descending for each column number */
  private boolean [] m_orderByResultAsc = null;

  /**
   * Create an ordery by object
   */
  OrderByHandler(boolean isGroupBy) {
    m_colNames = new LinkedList();
    m_tabNames = new LinkedList();
    m_isAscendingList = new LinkedList();
    m_isGroupBy = isGroupBy;
  }

  /**
   * Checks whether the order by columns are in primary key order.
   */
  private void checkIsPrimaryKeyOrder(DatabaseTable table) {
    // The order by columns must be exactly the leading key columns in sequence. Example: with key
    // (A, B), ORDER BY A or ORDER BY A, B qualifies; ORDER BY B does not.
    Iterator iter = m_colNames.iterator();
    int indexColNo = 1;
    try {
      while (iter.hasNext()) {
        String colName = (String) iter.next();
        int tabColNo = table.getColumnNo(colName);
        int KeyColNo = table.getKeyColumnNo(tabColNo);
        if (KeyColNo != indexColNo) {
          return;
        }
        indexColNo++;
      }
      // Reached only when every column fit; an exception leaves the flag false.
      m_isPrimaryKeyOrder = true;
    }
    catch (SQLException e) {
      /* in this case the primary key order fits not to the order by clause */
    }
  }

  /**
   * Clears the parsing information after statement parsing.
   */
  void clearParseInfo() {
    m_colNames = null;
    m_tabNames = null;
    m_isAscendingList = null;
  }

  /**
   * Finds the column numbers in the result set of the order by columns.
   * The order by columns may only come from the given table.
   */
  void findOrderByResultCols(DatabaseTable table, String tableIdentifier) throws SQLException {
    // optional speed up for primary key order
    if (m_isPrimaryKeyOrder) {
      // Rows already arrive in key order, so no sort columns are prepared and m_orderByResultColNo
      // stays null.
      return;
    }
    // ensure that order by is possible
    if (!m_isOnlyOneTable) {
      throw ErrorMsg.unknownColumn("Order by columns from different tables");
    }

    // the result set rows are not in primary key order
    m_orderByResultColNo = new int [m_colNames.size() + 1];
    m_orderByResultAsc   = new boolean [m_colNames.size() + 1];
    m_orderByResultColNo[0] = -1;

    Iterator iterCol = m_colNames.iterator();
    Iterator iterTab = m_tabNames.iterator();
    Iterator iterAsc = m_isAscendingList.iterator();
    for (int idx = 1; idx < m_orderByResultColNo.length; idx++) {
      String colName = (String) iterCol.next();
      String tabName = (String) iterTab.next();
      m_orderByResultColNo[idx] = table.getColumnNo(colName);
      m_orderByResultAsc[idx]   = ((Boolean) iterAsc.next()).booleanValue();
      // tabName is never null here, because a null entry clears m_isOnlyOneTable, which fails
      // above.
      if (! tabName.equals(tableIdentifier) || (m_orderByResultColNo[idx] < 1)) {
        throw ErrorMsg.unknownColumn("Order column must be output column: " + tabName + "." + colName);
      }
    }

    // The parse lists are dropped, so they are no longer available for another call.
    m_colNames = null;
    m_tabNames = null;
    m_isAscendingList = null;
  }

  /**
   * Finds the column numbers in the result set of the order by columns.
   * The order by columns may come from different tables.
   */
  void findOrderByResultCols(int [] colNo, int [] tabNo, byte [] sortCodes, DatabaseTable [] externalOrderByTable, String [] orderbyTableIndentifier) throws SQLException {
    // optional speed up for primary key order
    if (m_isPrimaryKeyOrder && (! m_isGroupBy)) {
      return;
    }

    // allocate empty tables
    m_orderByResultColNo = new int [m_colNames.size() + 1];
    m_orderByResultAsc   = new boolean [m_colNames.size() + 1];

    // initialize with no entries
    m_orderByResultColNo[0] = -1;

    // find the entries of the order by table in the select list
    Iterator iterCol = m_colNames.iterator();
    Iterator iterTab = m_tabNames.iterator();
    Iterator iterAsc = m_isAscendingList.iterator();
    for (int orderCol = 1; orderCol < m_orderByResultColNo.length; orderCol++) {
      // -1 marks not found; it is still -1 after the search when no select entry fits.
      m_orderByResultColNo[orderCol] = -1;
      m_orderByResultAsc[orderCol] = ((Boolean) iterAsc.next()).booleanValue();
      String colName = (String) iterCol.next();
      String tabName = (String) iterTab.next();
      // search the orderby column in the select list
      for (int selectCol = 1; selectCol < colNo.length; selectCol++) {

        // only select list entries with sort code 0 are considered
        if (sortCodes != null && sortCodes[selectCol] != 0) {
          continue;
        }
        int currTabNo = tabNo[selectCol];
        // A null table name (unqualified and not in the main table) fits any table; otherwise it
        // must equal the entry's table alias or its table identifier.
        if (tabName != null
            && !tabName.equals(orderbyTableIndentifier[currTabNo])
            && !tabName.equals(externalOrderByTable[currTabNo].getTableIdentifier()))
          continue;
        int cmpColNo = colNo[selectCol];
        if (colName.equals(externalOrderByTable[currTabNo].getColumnDesc(cmpColNo).getColumnName())) {
          // The stored number is the position in the select list, not a table column number.
          m_orderByResultColNo[orderCol] = selectCol;
          break;
        }
      }
      if (m_orderByResultColNo[orderCol] == -1) {
        throw ErrorMsg.unknownColumn("Order column must be output column: " + tabName + "." + colName);
      }
    }
    m_colNames = null;
    m_tabNames = null;
    m_isAscendingList = null;
  }

  /**
   * @return a result set that represents the order by columns.
   *
   * @param table           the table whose rows shall be sorted.
   * @param distinctOrderBy whether distinct is specified 
   */
  DatabaseResultSet getNewResultSet(DatabaseTable table, boolean distinctOrderBy) {
    return new ResultSetOrderBy(table, distinctOrderBy, m_orderByResultColNo, m_orderByResultAsc);
  }

  /**
   * @return a result set that represents the order by columns.
   */
  DatabaseResultSet getNewResultSet(boolean bRelevantTableChanged, int startRow, int numRows, String[] colLabels, String[] colTypes, ColumnDesc[] colCharacteristics) {
    return new ResultSetOrderBy( bRelevantTableChanged, startRow, numRows, m_orderByResultColNo, m_orderByResultAsc, colLabels, colTypes, colCharacteristics);
  }

  /**
   * @return whether the result set is in primary key order
   */
  boolean isPrimaryKeyOrder() {
    return m_isPrimaryKeyOrder;
  }

  /**
   * Tests the order by columns of two rows on equality.
   * Used for group by columns.
   */
  boolean matchesGroupByColumns(DatabaseRow row1, DatabaseRow row2) throws SQLException {
    // Starts at 1 because slot 0 is the unused -1 entry.
    for (int idx = 1; idx < m_orderByResultColNo.length; idx++) {
      int colNo = m_orderByResultColNo[idx];
      if (! row1.isColumnIdentical(colNo, row2, colNo)) {
        return false;
      }
    }
    return true;
  }

  /**
   * parsse an order by clause.
   */
  void parseOrderBy(CommandTokenizer toker, DatabaseTable table, String tabIdentifier) throws SQLException {
    toker.checkToken("BY");
    while (toker.hasMore()) {
      String colName = toker.getIdentifier("order by column");
      // A dotted name: the first identifier was the table qualifier.
      if (toker.isDotSymbol()) {
        m_tabNames.addLast(colName);
        if (!colName.equals(tabIdentifier)) {
          m_isOnlyOneTable = false;
        }
        colName = toker.getIdentifier("order by column");
      } else if (table.containsColumn(colName)) {
        m_tabNames.addLast(table.getTableIdentifier());
      } else {
        // An unresolved, unqualified column makes the clause multi-table, which the single-table
        // findOrderByResultCols rejects.
        m_tabNames.addLast(null);
        m_isOnlyOneTable = false;
      }
      m_colNames.addLast(colName);
      // Group by columns are always ascending; ASC or DESC tokens are not consumed in this case.
      if (m_isGroupBy) {
        m_isAscendingList.add(Boolean.TRUE);
      }
      else if (toker.tokenEquals("DESC")) {
        m_descendingColFound = true;
        m_isAscendingList.add(Boolean.FALSE);
      } else {
        // ASC is optional and changes nothing, since ascending is the default.
        toker.tokenEquals("ASC");
        m_isAscendingList.add(Boolean.TRUE);
      }
      if (!toker.isCommaSymbol()) {
        break;
      }
    }

    int orderByColCnt = m_colNames.size();
    // The key order shortcut is tried only for a single-table list without any DESC column.
    if (orderByColCnt > 0) {
      if (!m_isOnlyOneTable) {
        return;
      }
      if (!m_descendingColFound) {
        checkIsPrimaryKeyOrder(table);
      }
    }
    else {
      throw ErrorMsg.invalidStmt("Empty order by clause");
    }
  }

  /**
   * Set a flag that signals that the result must be sorted.
   */
  void setSortResult() {
    // Clearing the flag makes findOrderByResultCols build the sort columns instead of relying on
    // key order.
    m_isPrimaryKeyOrder = false;
  }
}
