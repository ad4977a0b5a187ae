/*
 * Compares the left column with a column of the same or another row, each side optionally wrapped
 * in an SQL function. When both columns belong to the same row, getSQL writes the right column by
 * its quoted name and setPrepStmtParameter binds nothing. Otherwise the right side becomes a '?'
 * placeholder, and its value is bound from the current source row.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableMetaData;
import com.sap.sdb.minDB.sql.sqlFunctions.SQLFunctionBasis;
import com.sap.sdb.minDB.util.Console;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

class ConditionColumn extends ConditionColCompare {

	private int					m_rightRowIndex;
	private int					m_rightColNo;
	private SQLFunctionBasis	m_rightSQLFunction;
	
	ConditionColumn(AnyCondition rootNode, DatabaseTableMetaData tab, int leftOwnRowIndex, int leftColNo, SQLFunctionBasis leftSQLFunction, byte op, int rightRowIndex, int rightColNo, SQLFunctionBasis rightSQLFunction) throws SQLException
	{
		super(rootNode, tab, leftOwnRowIndex, leftColNo, leftSQLFunction, op);
		m_rightRowIndex = rightRowIndex;
		m_rightColNo = rightColNo;
		m_rightSQLFunction = rightSQLFunction;
	}
	
	String debug()
	{
		return new StringBuffer().append(super.debug()).append(" ").append(debugRightOperand()).toString();
	}
	
	String debugRightOperand()
	{
		String sql = new StringBuffer().append("tab[").append(m_rightRowIndex).append("].column").append(m_rightColNo).toString();
		if(m_rightSQLFunction != null)
			sql = m_rightSQLFunction.getSQL(sql);
		return sql;
	}

	Object getRightOperand(DatabaseRow[] srcRow) throws SQLException
	{
		Object value = srcRow[m_rightRowIndex].getObjectCol(m_rightColNo);
		if(m_rightSQLFunction != null)
			value = m_rightSQLFunction.excecute(new Object[] {value});
		return value;
	}

	byte getRightOperandState(DatabaseRow[] srcRow)
	{
		return srcRow[m_rightRowIndex].getColumnState(m_rightColNo);
	}
	
	int m_rightRowIndex()
	{
		return -1;
	}
	
	int getRightRowIndex()
	{
		return m_rightRowIndex;
	}
	
	String getSQL(DatabaseTableMetaData tab) throws SQLException
	{
		String rightColSQL = "?";
		// A column of the left row can be referenced by name in the generated SQL. A column from
		// another row is only known at run time, so it must stay a placeholder.
		if(m_rightRowIndex == super.getLeftRowIndex())
			rightColSQL = new StringBuffer().append("\"").append(tab.getColumnDesc(m_rightColNo).getColumnName()).append("\"").toString();
		if(m_rightSQLFunction != null)
			rightColSQL = m_rightSQLFunction.getSQL(rightColSQL);
		return new StringBuffer().append(getSQLLeftPart(tab)).append(" ").append(rightColSQL).toString();
	}

	
	int setPrepStmtParameter(PreparedStatement prepStmt, DatabaseRow[] srcRow, int parIndex, Console out) throws SQLException
	{
		int newParIndex = parIndex;
		// No placeholder was generated for a same-row column, so parIndex is returned unchanged
		// and the next condition reuses it. Otherwise parIndex 2 binds position 3 and returns 3.
		if(m_rightRowIndex == super.getLeftRowIndex())
			return newParIndex;
		
		newParIndex++;
		// With an output console and no statement, only a trace line is written. The index still
		// advances so later numbering matches a real run.
		if(out != null && prepStmt == null)
			out.writeLine(new StringBuffer().append("        ").append("set(").append(newParIndex).append(", ").append("<").append(debugRightOperand()).append(">)").toString());
		else
		{
			DatabaseRow row = srcRow[m_rightRowIndex];
			byte colState = row.getColumnState(m_rightColNo);
			if(out != null)
				out.writeLine(new StringBuffer().append("   ConditionColumn ").append(debugRightOperand()).append(" ").append(ColumnType.getTypeName(colState)).toString());
			switch(colState)
			{
				// Character and numeric types are all bound as strings taken from getCharCol.
				case ColumnType.IS_CHAR:
				case ColumnType.IS_DECIMAL:
				case ColumnType.IS_DOUBLE:
				case ColumnType.IS_NUMERIC:
					String value = row.getCharCol(m_rightColNo);
					if(out != null)
						out.writeLine(new StringBuffer().append("      ").append("setString").append("(").append(newParIndex).append(", ").append("'").append(value).append("'").append(")").toString());
					prepStmt.setString(newParIndex, value);
					break;

				case ColumnType.IS_BINARY:
					if(out != null)
						out.writeLine(new StringBuffer().append("      ").append("setBytes").append("(").append(newParIndex).append(")").toString());
					prepStmt.setBytes(newParIndex, row.getBinaryCol(m_rightColNo));
					break;

				case ColumnType.IS_NULL:
					if(out != null)
						out.writeLine(new StringBuffer().append("      ").append("setNull").append("(").append(newParIndex).append(")").toString());
					// A NULL value is bound with CHAR as its SQL type.
					prepStmt.setNull(newParIndex, Types.CHAR);
					break;

				default:
					throw ErrorMsg.notSupported(new StringBuffer().append("set remote prepared statement: ").append(ColumnType.getTypeName(colState)).toString());
			}
		}
		return newParIndex;
	}
}
