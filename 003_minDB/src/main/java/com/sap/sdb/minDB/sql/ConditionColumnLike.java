/*
 * Evaluates LIKE or NOT LIKE between the left column and a pattern taken from another column. A
 * LikeHandler built from the escape character and the operator does the matching. debug and getSQL
 * append its escape clause to the parent's text.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;

import java.sql.SQLException;

class ConditionColumnLike extends ConditionColumn {
	
	private LikeHandler m_like;

	ConditionColumnLike(AnyCondition rootNode, DatabaseTableMetaData tab, int leftOwnRowIndex, int leftColNo, SQLFunctionBasis leftSQLFunction, byte op, int rightRowIndex, int rightColNo, SQLFunctionBasis rightSQLFunction, String escape) throws SQLException
	{
		super(rootNode, tab, leftOwnRowIndex, leftColNo, leftSQLFunction, op, rightRowIndex, rightColNo, rightSQLFunction);
		m_like = new LikeHandler(escape, op);
	}

	String debug()
	{
		return new StringBuffer().append(super.debug()).append(m_like.getEscapeOption()).toString();
	}
	
	String getSQL(DatabaseTableMetaData tab) throws SQLException
	{
		return new StringBuffer().append(super.getSQL(tab)).append(m_like.getEscapeOption()).toString();
	}

	/* evaluates the LIKE clause */
	boolean matchesColumn(DatabaseRow[] row) throws SQLException
	{
		// Replaces the ordered comparison. A NULL on either side yields false, even for NOT LIKE.
		// Both operands are converted to strings according to their column states, so the pattern
		// column need not be character typed.
		byte leftColState = getLeftOperandState(row);
		byte rightColState = getRightOperandState(row);
		if(leftColState == ColumnType.IS_NULL || rightColState == ColumnType.IS_NULL)
			return false;

		Object left = getLeftOperand(row);
		Object right = getRightOperand(row);

		String s = ColumnType.convertIntoString(leftColState, left);
		String pattern = ColumnType.convertIntoString(rightColState, right);

		boolean b = m_like.isLike(s, pattern);
		return b;
	}
}
