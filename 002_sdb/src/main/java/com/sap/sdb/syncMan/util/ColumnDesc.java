/*
 * Holds the description of one table column: its name and IDs, SQL type code and type name,
 * precision and scale, position in the row and in the key, a versioned flag, and an optional
 * filter constraint with up to two operand strings. The constraint type codes are indexes into the
 * constraints array, which gives the operator text for each code. getIsLOB derives a large-object
 * flag from the java.sql.Types code. Only the type name can be changed after construction.
 */
package com.sap.sdb.syncMan.util;

import java.sql.Types;

public class ColumnDesc
{
	/**
	 * Codes run from 0 to 10 and are used as indexes into constraints; for example,
	 * CONSTRAINT_BETWEEN (7) maps to "between".
	 */
	public static final int CONSTRAINT_NONE = 0;
	public static final int CONSTRAINT_EQUALS = 1;
	public static final int CONSTRAINT_NOT_EQUALS = 2;
	public static final int CONSTRAINT_GREATER = 3;
	public static final int CONSTRAINT_GREATER_EQUALS = 4;
	public static final int CONSTRAINT_LESS = 5;
	public static final int CONSTRAINT_LESS_EQUALS = 6;
	public static final int CONSTRAINT_BETWEEN = 7;
	public static final int CONSTRAINT_IN = 8;
	public static final int CONSTRAINT_NOT_IN = 9;
	public static final int CONSTRAINT_LIKE = 10;

	
	/**
	 * The order must stay aligned with the CONSTRAINT_ codes, because a code is its own index
	 * here.
	 */
	public static final String[] constraints = { "<none>", "=", "<>", ">", ">=", "<", "<=", "between", "in", "not in", "like" };
	
	private String m_ColumnName;
	private String m_TypeName;
	private long   m_ColumnGroupID;
	private long   m_ColumnID;
	private int    m_KeyPos;
	private int    m_Pos;
	private int    m_Precision;
	private int    m_Scale;
	private int	   m_SqlType;
	private int	   m_ConstraintType;
	
	/**
	 * The class does not check how many of the two operands a constraint type uses; each one is
	 * stored and returned as given.
	 */
	private String m_ConstraintValue1;
	private String m_ConstraintValue2;
	private boolean mVersioned;
	
	/**
	 * All arguments are stored unchanged, with no range or null checks, including the constraint
	 * type code.
	 */
	public ColumnDesc (String columnName, long colID, long colGroupID, int sqlType, String type_name, 
							int precision, int scale, int pos, int keyPos, boolean versioned, int constraintType, String constraintValue1, String constraintValue2)
	{
		m_ColumnName = columnName;
		m_ColumnID = colID;
		m_ColumnGroupID = colGroupID;
		
		m_KeyPos = keyPos;
		m_Pos = pos;
		m_SqlType = sqlType;
		m_TypeName = type_name;
		m_Precision = precision;
		m_Scale = scale;
		mVersioned = versioned;
		m_ConstraintType = constraintType;
		m_ConstraintValue1 = constraintValue1;
		m_ConstraintValue2 = constraintValue2;
		
	}

	/**
	 * @return Returns the columnGroupID.
	 */
	public long getColumnGroupID() 
	{
		return m_ColumnGroupID;
	}

	/**
	 * @return Returns the columnID.
	 */
	public long getColumnID() 
	{
		return m_ColumnID;
	}

	/**
	 * @return Returns the columnName.
	 */
	public String getColumnName() 
	{
		return m_ColumnName;
	}
	public String getConstraintValue1 ()
	{
		return m_ConstraintValue1;
	}
	
	public String getConstraintValue2 ()
	{
		return m_ConstraintValue2;
	}
	
	public boolean getVersioned()
	{
		return mVersioned;
	}
	
	/**
	 * @return Returns the keyPos.
	 */
	public int getKeyPos() 
	{
		return m_KeyPos;
	}
	
	/**
	 * @return Returns the pos.
	 */
	public int getPos() 
	{
		return m_Pos;
	}
	public int getConstraintType() 
	{
		return m_ConstraintType;
	}

	/**
	 * @return Returns the precision.
	 */
	public int getPrecision() 
	{
		return m_Precision;
	}
	
	/**
	 * @return Returns the scale.
	 */
	public int getScale() 
	{
		return m_Scale;
	}
	
	/**
	 * @return Returns the sqlType.
	 */
	public int getSQLType() 
	{
		return m_SqlType;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	{
		// Returns only the column name, so any list or viewer that shows this object displays that
		// name.
		return m_ColumnName;
	}

	public String getTypeName() 
	{
		return m_TypeName;
	}
	
	/**
	 * True for LONGVARCHAR, LONGVARBINARY, CLOB and BLOB; for example, a Types.VARCHAR column
	 * returns false.
	 */
	public boolean getIsLOB()
	{
		return m_SqlType == Types.LONGVARCHAR || m_SqlType == Types.LONGVARBINARY || m_SqlType == Types.CLOB || m_SqlType == Types.BLOB;
	}

	public void setTypeName(String typeName)
	{
		m_TypeName = typeName;
	}
}
