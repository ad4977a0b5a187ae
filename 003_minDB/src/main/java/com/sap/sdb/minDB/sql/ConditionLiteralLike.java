/*
 * Specializes the literal comparison for LIKE. The pattern goes through the parent constructor
 * forced to IS_CHAR, so any right-side function runs first. A LikeHandler is then built from the
 * resulting string, the escape character and the operator. Matching converts the left column value
 * to a string and asks the handler, while debug and SQL text append the handler's escape clause.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;

import java.sql.SQLException;

/**
 * Condition: Column LIKE 'Pattern'
 */
class ConditionLiteralLike
      extends
         ConditionLiteral {

   private LikeHandler m_like;

   ConditionLiteralLike(AnyCondition parent, DatabaseTableMetaData tabMetaData,
                        int tabIndex, int colIndex,
                        SQLFunctionBasis leftFunction,
                        byte compOperator,
                        String rightOperand, SQLFunctionBasis rightFunction,
                        String escapeChar)
                         throws
                            SQLException {
      super(parent, tabMetaData, tabIndex, colIndex,
            leftFunction, compOperator, ColumnType.IS_CHAR, rightOperand, rightFunction);
      // Reads the stored operand rather than the constructor argument, so the pattern already
      // reflects the right-side function's output.
      m_like = new LikeHandler((String)super.getRightOperand(), escapeChar, compOperator);
   }


   String debug() {
      return super.debug() + m_like.getEscapeOption();
   }


   String getSQL(DatabaseTableMetaData inTabMetaData) throws SQLException {
      return super.getSQL(inTabMetaData) + m_like.getEscapeOption();
   }


   boolean matchesColumn(DatabaseRow[] rows) throws SQLException {
      byte leftType = getLeftOperandState(rows);

      // A NULL column value never matches, whatever the operator.
      if (leftType == ColumnType.IS_NULL) {
         return false;
      }
      Object leftObj = getLeftOperand(rows);
      // Non-character columns are compared through their string form, so a numeric column is
      // matched against the pattern as text.
      return m_like.isLike(ColumnType.convertIntoString(leftType, leftObj));
   }  /* matchesColumn */

}
 /* ConditionLiteralLike */
