/*
 * Holds a column's name and JDBC type, plus a type string for DDL. The constructor builds that
 * string once from the type name, the size and the decimal digits.
 */
package com.sap.sdb.tools.loader.util;

import java.sql.Types;

public class LoaderColumn {
	private String	m_Name = null;
	private int		m_SQLType = 0;
	private String	m_SQLTypeString = null;
	private int	m_ColumnSize = 0;
	private int m_DecimalDigits = 0;
	
	public LoaderColumn(String name, int sqlType, String sqlTypeName, int Size, int DecimalDigits) {
		m_Name					= name;
		m_SQLType				= sqlType;
		m_ColumnSize	 		= Size;
		m_DecimalDigits			= DecimalDigits;
		
		// This must run after the fields are set, because buildTypeName reads m_SQLType,
		// m_ColumnSize and m_DecimalDigits.
		buildTypeName(sqlTypeName);
	}
	
	public int getSQLType() {
		return m_SQLType;
	}
	
	public String getSQLTypeString() {
		return m_SQLTypeString;
	}
	
	public String getName() {
		return m_Name;
	}
	
	private void buildTypeName(String typeName) {
		if (m_SQLType == Types.CHAR || 
			m_SQLType == Types.VARCHAR || 
			m_SQLType == Types.BINARY) {
			// For character and binary types, typeName must not be null. "CHAR()" with size 10
			// becomes "CHAR(10)", and "VARCHAR" becomes "VARCHAR(10)".
			int	_idx = typeName.indexOf("(");
			
			if (-1 == _idx)
				this.m_SQLTypeString = 	typeName + "(" + m_ColumnSize + ")";
			else
				// Insert the size right after the left parenthesis
				this.m_SQLTypeString = typeName.substring(0, _idx+1)  + 
									   m_ColumnSize +
									   typeName.substring(_idx+1, typeName.length());
		}
		else if ((Types.DECIMAL == m_SQLType) || 
				(Types.FLOAT == m_SQLType) || 
				(Types.REAL   == m_SQLType)) {
			// "DECIMAL" with size 10 and 2 digits gives "DECIMAL(10,2)". With 0 digits it gives
			// "DECIMAL(10)".
			this.m_SQLTypeString = typeName + "(" + m_ColumnSize;
			if (0 != m_DecimalDigits)
				this.m_SQLTypeString += "," + m_DecimalDigits + ")";
			else
				this.m_SQLTypeString += ")";
		}
		else
			// No special handling needed.
			this.m_SQLTypeString = typeName;
	}
}
