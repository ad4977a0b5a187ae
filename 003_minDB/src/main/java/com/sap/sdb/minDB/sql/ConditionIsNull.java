package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <p> Representation of SQL "is (not) null" condition value
 * 
 */

class ConditionIsNull extends ConditionColCompare {

	private boolean m_isNull;
	
	/**
	 * Create condition with
	 *  - left operand from left table row and column
	 *
	 * @param previousCondition previous condition in list
	 * @param leftTable table for left operand column
	 * @param leftRowIndex index of row in rows array
	 * @param leftColNo column number of left operand
	 * @param leftSQLFunction SQL function/operator applied to left operand
	 * @param compareOp compare operator
	 */
	ConditionIsNull(AnyCondition previousCondition,
	            	DatabaseTableMetaData leftTable,
	            	int leftRowIndex,
	            	int leftColNo,
	            	SQLFunctionBasis leftSQLFunction,
	            	byte compareOp)
	throws SQLException {

		super(previousCondition, leftTable, leftRowIndex, leftColNo,
			  leftSQLFunction, compareOp);
			  
		// 11 selects IS NULL. Any other operator here is treated as IS NOT NULL.
		m_isNull = (compareOp == CommandTokenizer.OP_IS_NULL);
	}

	/**
	 * Get right operand for condition evaluation.
	 * @param rows rows to test the row conditions
	 * @return always null, there is no right operand
	 */
	Object getRightOperand(DatabaseRow[] rows) {
		
		return null;
	}

	/**
	 * Get right operand state.
	 *
	 * @param rows rows to get the right operand
	 * @return always 0, there is no right operand
	 */
	byte getRightOperandState(DatabaseRow[] rows) {
		
		return 0;
	}
	
	/**
	 * Generate condition String (SQL).
	 * @param tab condition is about columns from this table
	 * @return SQL string
	 */
	String getSQL(DatabaseTableMetaData tab)
	throws SQLException {

		// Only the left part is generated, because no right operand is used.
		return super.getSQLLeftPart(tab);
	}	
	
	/**
	 * Check if left operand matches this condition.
	 *
	 * @param rows array containing the row with the left operand
	 * @return true if this condition matches the provided row
	 */
	boolean matchesColumn(DatabaseRow[] rows)
	throws SQLException { 
		
		boolean nullFound = (super.getLeftOperandState(rows) == 0);
		
		if (m_isNull) {
			return (nullFound == true);
			
		} else {
			return (nullFound == false);
		}
	}

	int setPrepStmtParameter(
			PreparedStatement ps,
	                        DatabaseRow[] rows,
	                        int parameterIndex,
	                        Console sqlTrace)
	throws SQLException {
		
		// No parameter is bound, matching getSQL, which emits no placeholder. The index passes
		// through unchanged so later conditions stay aligned.
		return parameterIndex;
	}	
}
