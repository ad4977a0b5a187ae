/*
 * Represents a comparison of one column, optionally wrapped in a left-side function, against a
 * constant right operand that is stored with its ColumnType type code. The constructor fixes the
 * operand once, applying any right-side function to character operands first. The row-based
 * getters then return that same constant for every row set. When the condition is sent to a
 * prepared statement, the constant becomes a single parameter, bound as bytes for binary operands
 * and as a string for all others.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Condition: Column <relOp> Value
 */
class ConditionLiteral
      extends
         ConditionColCompare {
   /**
    * ColumnType code of m_rightOperand; it chooses between byte and string binding in
    * setPrepStmtParameter and controls how debug output renders the value.
    */
   private byte m_rightOperandType;
   private Object m_rightOperand;


   
   ConditionLiteral(AnyCondition parent, DatabaseTableMetaData tabMetaData,
                    int tabIndex, int colIndex, SQLFunctionBasis leftFunction,
                    byte compOperator, byte rightOperandType, Object rightOperand, SQLFunctionBasis rightFunction) throws SQLException {
      super(parent, tabMetaData, tabIndex, colIndex, leftFunction,
            compOperator);
      m_rightOperandType = rightOperandType;
      // apply the right side function to string operands
      if (rightOperandType == ColumnType.IS_CHAR && rightFunction != null) {
         // The right-side function is applied only to IS_CHAR operands; for any other type
         // rightFunction is ignored and the raw operand is stored.
         m_rightOperand = rightFunction.excecute(new Object[]{rightOperand});
      }
      else {
    	  m_rightOperand = rightOperand;
      }
   }


   ConditionLiteral(AnyCondition parent, DatabaseTableMetaData tabMetaData,
                    int tabIndex, int colIndex, SQLFunctionBasis leftFunction,
                    byte compOperator, Object rightOperand, SQLFunctionBasis rightFunction) throws SQLException {
      // Derives the type code from the runtime type of the operand through
      // ColumnType.getObjectColumnType, then delegates to the full constructor.
      this(parent, tabMetaData, tabIndex, colIndex, leftFunction,
           compOperator,
           ColumnType.getObjectColumnType(rightOperand),
           rightOperand, rightFunction);
   }


   String debug() {
      return super.debug() + " " + debugRightOperand();
   }


   String debugRightOperand() {
      return ColumnType.debugObject(m_rightOperandType, m_rightOperand,
                                    false);
   }


   Object getRightOperand() {
      return m_rightOperand;
   }


   /**
    * The operand is a literal, so the passed rows never affect it; getRightOperandState ignores
    * them for the same reason.
    */
   Object getRightOperand(DatabaseRow[] rows) {
      return m_rightOperand;
   }


   byte getRightOperandState(DatabaseRow[] rows) {
      return m_rightOperandType;
   }


   
   int setPrepStmtParameter(PreparedStatement prepStmt,
                                   DatabaseRow[] rows, int parameterIndex, Console cons)
         throws
            SQLException {
      // Each literal consumes exactly one JDBC parameter slot: called with 3, the value is bound
      // at 4 and 4 is returned, so the next condition binds at 5.
      int nextParameterIndex = parameterIndex + 1;
      boolean asBytes = (m_rightOperandType == ColumnType.IS_BINARY);
      // cons and prepStmt are checked separately, so a call can only trace, only bind, or do both,
      // and the returned index advances in every case.
      if (cons != null) {
         String stmtFunc = asBytes ? "setBytes" : "setString";
         cons.writeLine("        " + stmtFunc + "(" +
                        nextParameterIndex + ", " +
                        debugRightOperand() + ")");
      }
      if (prepStmt != null) {
         if (asBytes) {
            // Binary operands are bound as the stored byte array; every other type is converted to
            // its string form by ColumnType.convertIntoString.
            prepStmt.setBytes(nextParameterIndex, (byte[])m_rightOperand);
         }
         else {
            prepStmt.setString(nextParameterIndex,
                               ColumnType.convertIntoString(m_rightOperandType,
                                                            m_rightOperand));
         }
      }
      return nextParameterIndex;
   }

}
 /* ConditionLiteral */
