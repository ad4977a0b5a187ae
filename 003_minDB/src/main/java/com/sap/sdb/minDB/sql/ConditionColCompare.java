/*
 * Base for a condition node that compares one column of a source row, optionally passed through an
 * SQL function, with a right operand supplied by subclasses. The constructor reads the left column
 * descriptor and, for plain comparisons, its primary key position; searchIndexOfLeftOperand then
 * records which indexes contain the column. getPrimaryRangeKeyState and getIndexRangeKeyState
 * classify the condition as an equal, start or stop key so a scan can be narrowed. The index
 * variant also sets the column read back by getIndexRangeKeyColNo, so it must be called first.
 * matches checks the column comparison before the inherited conjunction, and getSQL and
 * setPrepStmtParameter rebuild the condition text and bind its parameters.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseIndex;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

abstract class ConditionColCompare extends AnyCondition {

	/* results of the primary and index range key checks */
	final static int IS_NO_KEY			=	0;
	final static int IS_EQUAL_KEY		=	1;
	final static int IS_START_KEY		=	2;
	final static int IS_STOP_KEY		=	3;
	
	/**
	 * Operator token from CommandTokenizer; it drives both evaluateCompareResult and the key range
	 * classification.
	 */
	private byte				m_op;
	private int					m_leftOwnRowIndex;
	private int					m_leftColNo;
	/**
	 * Position of the left column in the primary key, or -1 when it was not looked up or the
	 * column is not a key column.
	 */
	private int					m_leftKeyColNo;
	/**
	 * Index column chosen by the most recent getIndexRangeKeyState call, or -1 when that call
	 * found no usable index column.
	 */
	private int					m_currIndexRangeKeyColNo;
	private ColumnDesc			m_leftColDesc;
	private SQLFunctionBasis	m_leftSQLFunction;
	private HashMap				m_leftIndexColNoMap;  /* only filled if an index on the left column is found */
	
	ConditionColCompare(AnyCondition rootNode, DatabaseTableMetaData tab, int leftOwnRowIndex, int leftColNo, SQLFunctionBasis leftSQLFunction, byte op) throws SQLException
	{
		super(rootNode);
		m_op = op;
		m_leftColDesc = tab.getColumnDesc(leftColNo);
		m_leftOwnRowIndex = leftOwnRowIndex;
		m_leftColNo = leftColNo;
		m_leftSQLFunction = leftSQLFunction;
		m_leftKeyColNo = -1;
		m_currIndexRangeKeyColNo = -1;
		m_leftIndexColNoMap = null;
		// LIKE is accepted only on character columns. LIKE, IS NULL, IS NOT NULL and
		// function-wrapped columns never get a key column number, so m_leftKeyColNo stays -1 and
		// getPrimaryRangeKeyState returns IS_NO_KEY for them.
		if(op == CommandTokenizer.OP_LIKE || op == CommandTokenizer.OP_NOT_LIKE)	/* LIKE operators */
		{
			if(m_leftColDesc.getColumnType() != ColumnType.IS_CHAR)
				throw ErrorMsg.conversionError("Invalid LIKE operand");
		}
		else
		if(m_op != CommandTokenizer.OP_IS_NULL && m_op != CommandTokenizer.OP_IS_NOT_NULL && m_leftSQLFunction == null)
			m_leftKeyColNo = tab.getKeyColumnNo(leftColNo);
	}
	
	String debug()
	{
		String leftColSQL = new StringBuffer().append("tab[").append(m_leftOwnRowIndex).append("].column").append(m_leftColNo).toString();
		String opSQL = new StringBuffer().append(" ").append(CommandTokenizer.getOperator(m_op)).toString();
		String sql;
		if(m_leftSQLFunction == null)
			sql =  new StringBuffer().append(leftColSQL).append(opSQL).toString();
		else
			sql = new StringBuffer().append(m_leftSQLFunction.getSQL(leftColSQL)).append(opSQL).toString();
		return sql;
	}

	
	/**
	 * Maps the sign of a comparison to the operator. For example, a result of -3 matches <, <= and
	 * <>, but not >=. Operators outside the six comparisons, such as LIKE, yield false for every
	 * result.
	 */
	private boolean evaluateCompareResult(int compareResult)
	{
		/* result > 0: leftOperand > rightOperand ; result == 0: leftOperand == rightOperand; result < 0: leftOperand < rightOperand */
		/* operators: 1 =, 2 <>, 3 >, 4 >=, 5 <, 6 <= */
		boolean matches;
		if(compareResult == 0)
			matches = m_op == CommandTokenizer.OP_EQUAL || m_op == CommandTokenizer.OP_GREATER_EQUAL || m_op == CommandTokenizer.OP_LESS_EQUAL;
		else
		if(compareResult < 0)
			matches = m_op == CommandTokenizer.OP_LESS || m_op == CommandTokenizer.OP_LESS_EQUAL || m_op == CommandTokenizer.OP_NOT_EQUAL;
		else
					/* compareResult > 0 */
			matches = m_op == CommandTokenizer.OP_GREATER || m_op == CommandTokenizer.OP_GREATER_EQUAL || m_op == CommandTokenizer.OP_NOT_EQUAL;
		return matches;
	}

	int getAndClauseTabNo()
	{
		return m_leftOwnRowIndex;
	}

	int getIndexRangeKeyColNo()
	{
		return m_currIndexRangeKeyColNo;
	}

	/**
	 * Reset first so a column found for an earlier index is never reported for this one. Without
	 * searchIndexOfLeftOperand the map is null and every index gives IS_NO_KEY. On a descending
	 * index the direction flips: "x >= 5" becomes a stop key because larger values come first.
	 */
	int getIndexRangeKeyState(DatabaseIndex indexTab)
	{
		m_currIndexRangeKeyColNo = -1;
		// A right operand taken from the same row as the left column gives no fixed bound, so such
		// conditions are excluded.
		if(m_leftSQLFunction == null && m_leftIndexColNoMap != null && m_leftOwnRowIndex != getRightRowIndex())
		{
			Integer i = (Integer) m_leftIndexColNoMap.get(indexTab);
			if(i == null)
				return IS_NO_KEY;
			
			m_currIndexRangeKeyColNo = i.intValue();
			if(m_op == CommandTokenizer.OP_EQUAL)
				return IS_EQUAL_KEY;

			if(indexTab.isAscending(m_currIndexRangeKeyColNo))
			{
				if(m_op == CommandTokenizer.OP_GREATER_EQUAL || m_op == CommandTokenizer.OP_GREATER)
					return IS_START_KEY;

				if(m_op == CommandTokenizer.OP_LESS_EQUAL || m_op == CommandTokenizer.OP_LESS)
					return IS_STOP_KEY;

				return IS_NO_KEY;
			}
			else
			{
				if(m_op == CommandTokenizer.OP_GREATER_EQUAL || m_op == CommandTokenizer.OP_GREATER)
					return IS_STOP_KEY;
				
				if(m_op == CommandTokenizer.OP_LESS_EQUAL || m_op == CommandTokenizer.OP_LESS)
					return IS_START_KEY;

				return IS_NO_KEY;
			}
		}
		return IS_NO_KEY;
	}
	
	/**
	 * Same classification for the primary key. There is no direction check here, so > and >=
	 * always give a start key and < and <= always give a stop key.
	 */
	int getPrimaryRangeKeyState()
	{
		if(m_leftSQLFunction == null && m_leftKeyColNo != -1 && m_leftOwnRowIndex != getRightRowIndex())
		{
			if(m_op == CommandTokenizer.OP_EQUAL)
				return IS_EQUAL_KEY;
			
			if(m_op == CommandTokenizer.OP_GREATER_EQUAL || m_op == CommandTokenizer.OP_GREATER)
				return IS_START_KEY;
			
			if(m_op == CommandTokenizer.OP_LESS_EQUAL || m_op == CommandTokenizer.OP_LESS)
				return IS_STOP_KEY;

			return IS_NO_KEY;
		}
		return IS_NO_KEY;
	}
	
	int getKeyCol()
	{
		return m_leftKeyColNo;
	}
	
	ColumnDesc getLeftColDesc()
	{
		return m_leftColDesc;
	}
	
	/**
	 * The row index selects which table's row in the joined row array supplies the column.
	 */
	Object getLeftOperand(DatabaseRow[] srcRow) throws SQLException
	{
		Object value = srcRow[m_leftOwnRowIndex].getObjectCol(m_leftColNo);
		if(m_leftSQLFunction != null)
			value = m_leftSQLFunction.excecute(new Object[] {value});
		return value;
	}
	
	byte getLeftOperandState(DatabaseRow[] srcRow)
	{
		return srcRow[m_leftOwnRowIndex].getColumnState(m_leftColNo);
	}
	
	int getLeftRowIndex()
	{
		return m_leftOwnRowIndex;
	}
	
	abstract Object getRightOperand(DatabaseRow[] srcRow) throws SQLException;
	abstract byte getRightOperandState(DatabaseRow[] srcRow);

	int getRightRowIndex()
	{
		return -1;  /* no right row */
	}
	
	String getSQL(DatabaseTableMetaData tab) throws SQLException
	{
		// By default the right side is always written as one '?' placeholder.
		return new StringBuffer().append(getSQLLeftPart(tab)).append(" ").append("?").toString();
	}

	public String getSQLLeftPart(DatabaseTableMetaData tab) throws SQLException
	{
		String leftColSQL = new StringBuffer().append("\"").append(tab.getColumnDesc(m_leftColNo).getColumnName()).append("\"").toString();
		String opSQL = new StringBuffer().append(" ").append(CommandTokenizer.getOperator(m_op)).toString();
		if(m_leftSQLFunction == null)
			leftColSQL =  new StringBuffer().append(leftColSQL).append(opSQL).toString();
		else
			leftColSQL =  new StringBuffer().append(m_leftSQLFunction.getSQL(leftColSQL)).append(opSQL).toString();
		return leftColSQL;
	}
	
	boolean isKeyColEqualCompare()
	{
		return getPrimaryRangeKeyState() == IS_EQUAL_KEY;
	}
	
	/* evaluates the local conjunction */
	boolean matches(DatabaseRow[] row) throws SQLException
	{
		if(matchesColumn(row) == false)
			return false;
		return super.matches(row);
	}

	boolean matchesColumn(DatabaseRow[] row) throws SQLException
	{
		byte leftColState = getLeftOperandState(row);
		byte rightColState = getRightOperandState(row);
		// A NULL on either side rejects the row for every operator, including <>.
		if(leftColState == ColumnType.IS_NULL || rightColState == ColumnType.IS_NULL)
			return false;

		boolean b = evaluateCompareResult(ColumnType.compareObjCol(leftColState, getLeftOperand(row), rightColState, getRightOperand(row)));
		return b;
	}
	
	abstract int setPrepStmtParameter(PreparedStatement prepStmt, DatabaseRow[] row, int parIndex, Console out) throws SQLException;

	/**
	 * Fills the index map that getIndexRangeKeyState relies on. Operators and function-wrapped
	 * columns that cannot form an index range are skipped. Index positions of 0 or below are
	 * skipped, and the map stays null when no index contains the column.
	 */
	void searchIndexOfLeftOperand(DatabaseTableMetaData tab)
	{
		if(m_op == CommandTokenizer.OP_LIKE || m_op == CommandTokenizer.OP_NOT_LIKE || m_op == CommandTokenizer.OP_IS_NULL || 
		   m_op == CommandTokenizer.OP_IS_NOT_NULL || m_leftSQLFunction != null)
			return;
		
		Enumeration indexTabList = tab.getIndexTableIterator();
		if(indexTabList == null)
			return;
		
		while(indexTabList.hasMoreElements())
		{
			DatabaseIndex indexTab = (DatabaseIndex) indexTabList.nextElement();
			int col = indexTab.getIndexColumnNo(m_leftColNo);
			if(col <= 0)
				continue;
			if(m_leftIndexColNoMap == null)
				m_leftIndexColNoMap = new HashMap();
			m_leftIndexColNoMap.put(indexTab, new Integer(col));
		}
	}
}
