package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p> Representation of "in" condition comparing column value
 * 
 */
class ConditionIn extends ConditionColCompare {

	private boolean m_isIn;

	private int m_leftRowIndex; 
	private int m_leftColNo;
	private SQLFunctionBasis m_leftSQLFunction;
	private DatabaseTableMetaData m_leftTable;
	private AnyCondition m_dummyCondition;
	private LinkedList m_conditionList;

	/**
	 * Create condition.
	 * @param previousCondition previous condition in list
	 * @param leftTable table for left operand column
	 * @param leftRowIndex index of row to retrieve the column
	 * @param leftColNo column number of left operand
	 * @param leftSQLFunction SQL function applied to left operand
	 * @param compareOp compare operator
	 */
	ConditionIn(AnyCondition previousCondition,
	            DatabaseTableMetaData leftTable,
	            int leftRowIndex,
	            int leftColNo,
	            SQLFunctionBasis leftSQLFunction,
	            byte compareOp)
	throws SQLException {

		super(previousCondition, leftTable, leftRowIndex, leftColNo,
		      leftSQLFunction, compareOp);

		// 7 selects IN. Any other operator here is treated as NOT IN.
		m_isIn = (compareOp == CommandTokenizer.OP_IN);
		m_leftRowIndex = leftRowIndex;
		m_leftColNo = leftColNo;
		m_leftTable = leftTable;
		m_leftSQLFunction = leftSQLFunction;
		m_dummyCondition = new AnyCondition();
		m_conditionList = new LinkedList();
	}
	
	void addColumn(int rightRowIndex,
	               int rightColNo,
	               SQLFunctionBasis rightSQLFunction)
	throws SQLException {
		
		ConditionColumn condition;
		condition = new ConditionColumn(m_dummyCondition,
		                                m_leftTable,
		                                m_leftRowIndex,
		                                m_leftColNo,
		                                m_leftSQLFunction,
		                                CommandTokenizer.OP_EQUAL,
		                                rightRowIndex,
		                                rightColNo,
		                                rightSQLFunction);
		                                
		m_conditionList.add(condition);
	}
	
	void addLiteral(Object operandLiteralValue,
	                SQLFunctionBasis operandSQLFunction)
	throws SQLException {
		
		ConditionLiteral condition;
		condition = new ConditionLiteral(m_dummyCondition,
		                                 m_leftTable,
		                                 m_leftRowIndex,
		                                 m_leftColNo,
		                                 m_leftSQLFunction,
		                                 CommandTokenizer.OP_EQUAL,
		                                 operandLiteralValue,
		                                 operandSQLFunction);
		                                
		m_conditionList.add(condition);
	}	
	
	/**
	 * Used in debugging to print condition as stored. 
	 * @return String
	 */
	String debug() {

		Iterator iter = m_conditionList.iterator();
		
		String debugString = super.debug();
		debugString += " (";
		
		boolean first = true;
		while (iter.hasNext()) {
			if (first) {
				first = false;
			} else {
				debugString += ", ";
			}
			
			debugString += ((ConditionColCompare) iter.next()).debugRightOperand();
		}
		debugString += ")";
		
		return debugString;
	}
	
	/**
	 * Get right operand for condition evaluation.
	 * The in-list values are held in the condition list.
	 * @param rows rows to test the row conditions
	 * @return always null
	 */
	Object getRightOperand(DatabaseRow[] rows) {
		
		// The in-list values are held in m_conditionList, so there is no single right operand.
		return null;
	}

	/**
	 * Get right operand state.
	 * The in-list values are held in the condition list.
	 *
	 * @param rows rows to get the right operand
	 * @return always 0
	 */
	byte getRightOperandState(DatabaseRow[] rows) {
		
		return 0;
	}

	/**
	 * Generate condition String (SQL).
	 * @param tab condition is about columns from this table
	 * @return SQL string
	 */
	public String getSQL(DatabaseTableMetaData tab)
	throws SQLException {

		String sql = super.getSQLLeftPart(tab);

		sql += "(";
		
		int listSize = m_conditionList.size();
		// Emits one placeholder per entry, for example "(?, ?, ?)" for three entries.
		// setPrepStmtParameter binds the entries in this same list order.
		for (int i = 0; i < listSize; i++) {
			if (i > 0) sql += ", ";
			sql += "?";
		}
		sql += ")";

		return sql;
	}

	/**
	 * Check if left operand matches one of the in-list values.
	 *
	 * @param rows the rows with the operands
	 * @return true if this condition matches the provided row
	 */
	boolean matchesColumn(DatabaseRow[] rows)
	throws SQLException {

        byte leftOperandState = super.getLeftOperandState(rows);
		
		// A left operand with state 0 never matches, under either IN or NOT IN.
		if (leftOperandState == ColumnType.IS_NULL) {
			return false;

		} else {

			for (Iterator iter = m_conditionList.iterator(); iter.hasNext(); ) {
				if (((ConditionColCompare) iter.next()).matchesColumn(rows)) {
					return  m_isIn;
				}
			}
			
			// With an empty list, IN is false and NOT IN is true.
			return !m_isIn;
		}
	}
	
	/**
	 * Add right operand as prepared statement parameter.
	 * @param ps the prepared statement
	 * @param rows to get the operands
	 * @return next parameter index
	 */
	int setPrepStmtParameter(PreparedStatement ps,
		                     DatabaseRow[] rows,
		                     int parameterIndex,
		                     Console sqlTrace)
	throws SQLException {

		int newParameterIndex = parameterIndex;

		// Each entry binds its own parameters. The returned index points past the last one bound.
		for (Iterator iter = m_conditionList.iterator(); iter.hasNext(); ) {
			newParameterIndex = ((ConditionColCompare) iter.next()).setPrepStmtParameter(
			                      ps, rows, newParameterIndex, sqlTrace);
		}

		return newParameterIndex;
	}	
}
