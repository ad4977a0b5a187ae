/*
 * Holds one column's design data and its client constraint, and turns that constraint into an SQL
 * condition fragment. The constraint type is used as an index into ColumnDesc.constraints by both
 * getPossibleColumnConstraints and getConstaintExpression, so the type constants and that array's
 * order must stay aligned.
 */
package com.sap.sdb.syncMan.design;

import com.sap.sdb.syncMan.util.ColumnDesc;

import java.sql.Types;

/**
 * A column of a replicated table in the design, with its client constraint.
 */
public class Column {

	private long m_columnID;
	private String m_columnName;
	private int m_sqlType;
	private String m_typeName;
	private int m_precision;
	private int m_scale;
	private int m_pos;
	/**
	 * A value greater than zero marks a key column, and getPossibleColumnConstraints then offers
	 * no constraints.
	 */
	private int m_keyPos;
	/**
	 * Chooses the branch in getConstaintExpression; for every type except NONE and BETWEEN it also
	 * indexes ColumnDesc.constraints.
	 */
	private int m_constraintType;
	private String m_constraintValue1;
	private String m_constraintValue2;
	private boolean m_usedInColGroup;
	private String m_masterColumnName;

	public Column(long columnID, String columnName, int sqlType, String typeName, int precision, int scale, int pos,
			int keyPos, int constraintType, String constraintValue1, String constraintValue2, boolean usedInColGroup) {
		m_columnID = columnID;
		m_columnName = columnName;
		m_sqlType = sqlType;
		m_typeName = typeName;
		m_precision = precision;
		m_scale = scale;
		m_pos = pos;
		m_keyPos = keyPos;
		m_constraintType = constraintType;
		m_constraintValue1 = constraintValue1;
		m_constraintValue2 = constraintValue2;
		m_usedInColGroup = usedInColGroup;
		// The master name starts equal to the column name, but setColumnName changes only the
		// column name, so a renamed column keeps its first name here until setMasterColumnName is
		// called.
		m_masterColumnName = columnName;
	}

	public long getColumnID() {
		return m_columnID;
	}

	public String getColumnName() {
		return m_columnName;
	}

	public void setColumnName(String columnName) {
		m_columnName = columnName;
	}

	public int getSQLType() {
		return m_sqlType;
	}

	public String getTypeName() {
		return m_typeName;
	}

	public int getPrecision() {
		return m_precision;
	}

	public int getScale() {
		return m_scale;
	}

	public int getPos() {
		return m_pos;
	}

	public int getKeyPos() {
		return m_keyPos;
	}

	public int getConstraintType() {
		return m_constraintType;
	}

	public void setConstraintType(int constraintType) {
		m_constraintType = constraintType;
	}

	public String getConstraintValue1() {
		return m_constraintValue1;
	}

	public void setConstraintValue1(String constraintValue1) {
		m_constraintValue1 = constraintValue1;
	}

	public String getConstraintValue2() {
		return m_constraintValue2;
	}

	public void setConstraintValue2(String constraintValue2) {
		m_constraintValue2 = constraintValue2;
	}

	public boolean getUsedInColGroup() {
		return m_usedInColGroup;
	}

	public void setUsedInColGroup(boolean usedInColGroup) {
		m_usedInColGroup = usedInColGroup;
	}

	public String getMasterColumnName() {
		return m_masterColumnName;
	}

	public void setMasterColumnName(String masterColumnName) {
		m_masterColumnName = masterColumnName;
	}

	/**
	 * @return the constraint types (ColumnDesc.constraints, indexed by type) the column can have;
	 *         none for key and long columns
	 */
	public String[] getPossibleColumnConstraints() {
		// Returns a fresh zero-length array rather than null, so callers can loop over the result
		// without checking.
		if (m_keyPos > 0 || m_sqlType == Types.LONGVARBINARY || m_sqlType == Types.LONGVARCHAR)
			return new String[0];
		// This is the shared array itself, not a copy, so writing into it would change the list
		// for every column.
		return ColumnDesc.constraints;
	}

	/**
	 * @return the client constraint as an SQL condition on the column, e.g. "= 'A' ", or ""
	 */
	public String getConstaintExpression() {
		switch (m_constraintType) {
		case ColumnDesc.CONSTRAINT_NONE:
			return "";
		case ColumnDesc.CONSTRAINT_BETWEEN:
			// The BETWEEN values are quoted as literals, so values 1 and 10 give "between '1' and
			// '10' ".
			return "between '" + m_constraintValue1 + "' and '" + m_constraintValue2 + "' ";
		case ColumnDesc.CONSTRAINT_IN:
		case ColumnDesc.CONSTRAINT_NOT_IN:
			// value1 goes in unquoted inside the parentheses, so it must already be a complete
			// list with its own quotes, e.g. 'A','B' gives the operator text followed by "
			// ('A','B') ".
			return ColumnDesc.constraints[m_constraintType] + " (" + m_constraintValue1 + ") ";
		default:
			// Every other type puts its operator text before value1 in quotes and ignores value2;
			// a type outside the array's range throws ArrayIndexOutOfBoundsException.
			return ColumnDesc.constraints[m_constraintType] + " '" + m_constraintValue1 + "' ";
		}
	}

	public String toString() {
		return m_columnName;
	}
}
