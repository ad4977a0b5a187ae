/*
 * Tests a column value against the set of values returned by a subquery. With IN, the test
 * succeeds when any non-null value equals the column; with any other operator the outcome is
 * inverted. The subquery runs on the first row checked, and its cached result is rewound and
 * scanned again for every later row until close discards it. When the subquery reads the same
 * table object as the outer condition, getSQL passes on its SQL text and setPrepStmtParameter
 * binds its qualification parameters; otherwise getSQL yields null and no parameters are bound.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccess.ResultSetImpl;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Condition: Column <relOp> (subquery result value set)
 */
class ConditionSubQuery
      extends
         ConditionColCompare {
   
   /**
    * True for IN, where finding a value returns true; for other operators a found value returns
    * false and no match returns true.
    */
   private boolean m_isInOperator;
   
   /**
    * True only when the subquery's involved table is the same object as the outer table; it gates
    * getSQL and parameter binding.
    */
   private boolean m_isThisTableOnly;
   
   private Select m_subQuery;
   
   private String m_sqlSubQuery;
   
   /**
    * Cached subquery result; null before the first matchesColumn call and again after close.
    */
   private ResultSetImpl m_result;
   
   private PrepStmtHandler m_stmtHandler;


   
   ConditionSubQuery(PrepStmtHandler stmtHandler,
                     AnyCondition parent, DatabaseTable table,
                     int tabIndex, int colIndex, SQLFunctionBasis leftFunction,
                     byte compOperator, Select prepSubQuery, String sqlSubQuery)
                      throws
                         SQLException {
      super(parent, table,
            tabIndex, colIndex, leftFunction, compOperator);
      m_stmtHandler = stmtHandler;
      m_subQuery = prepSubQuery;
      m_sqlSubQuery = sqlSubQuery;
      m_isInOperator = (compOperator == CommandTokenizer.OP_IN);
      m_result = null;
      m_isThisTableOnly = (prepSubQuery.getInvolvedTable() == table);
   }


   void close() throws SQLException {
      if (m_result != null) m_result.close();
      m_result = null;
   }


   String debug() {
      return super.debug() + " sub query ";
   }


   /**
    * There is no single right operand here, so null and state 0 are returned; matching is done in
    * matchesColumn.
    */
   Object getRightOperand(DatabaseRow[] rows) {
      return null;
   }


   byte getRightOperandState(DatabaseRow[] rows) {
      return 0;
   }


   public String getSQL(DatabaseTableMetaData inTabMetaData) {
      return (m_isThisTableOnly) ? m_sqlSubQuery : null;
   }


   boolean matchesColumn(DatabaseRow[] rows) throws SQLException {
      byte leftType = getLeftOperandState(rows);

      if (leftType == ColumnType.IS_NULL) {
         return false;
      }
      Object leftObj = getLeftOperand(rows);

      // execute the sub query once, then reuse its result
      if (m_result == null) {
      	// The subquery executes with the last row of the passed array as its context and no row
      	// limit (Integer.MAX_VALUE); an IOException is turned into an SQLException by the catalog.
      	m_stmtHandler.addSubQuery(this);
      	try {
      		m_result = (ResultSetImpl)m_subQuery.executeQuery(m_stmtHandler.getConnection(),
                                                        rows[rows.length-1], Integer.MAX_VALUE);
         } catch (IOException exc) {
         	throw m_stmtHandler.getCatalog().newSQLExceptionCausedByIO(exc);
         }
      }
      // The rewind is needed because the previous call left the cursor at the end or at a match.
      m_result.beforeFirst();
      while (m_result.next()) {
         // Only column 1 of the subquery result is compared, and NULLs are skipped. For left 5 and
         // values (NULL, 3, 5), the NULL is skipped, 3 differs, and 5 compares equal, so IN
         // returns true.
         byte rightType = m_result.getCurrentRow().getColumnState(1);
         if (rightType != ColumnType.IS_NULL) {
	      	if (ColumnType.compareObjCol(leftType, leftObj, rightType, m_result.getCurrentRow().getObjectCol(1)) == 0) {
	      		return m_isInOperator;
	      	}
         }
      }
      // Reached only when no non-null subquery value equals the left value.
      return !m_isInOperator;
   }  /* matchesColumn */


   void resetSubQueryTabRef() {
      if (m_subQuery != null) m_subQuery.resetTableRef(m_stmtHandler);
   }


   
   int setPrepStmtParameter(PreparedStatement prepStmt,
                                   DatabaseRow[] rows, int parameterIndex, Console cons)
         throws
            SQLException {
      // When the subquery involves another table, the index is returned unchanged and nothing is
      // bound.
      int nextParameterIndex = parameterIndex;
      if (m_isThisTableOnly) {
         AnyCondition rootCond = m_subQuery.getRootConditionFirstTab();
         if (rootCond != null) {
            // The subquery's first-table root condition binds its own parameters and continues the
            // numbering from the current index.
            nextParameterIndex = rootCond.setQualificationParameters(prepStmt, rows, nextParameterIndex, cons);
         }
      }
      return nextParameterIndex;
   }

}
 /* ConditionSubQuery */
