/*
 * Answers JDBC column metadata by asking a ResultSetRowHandling object for the column count,
 * per-column descriptors, and schema and table name lists. Sizes held as long are capped at
 * Integer.MAX_VALUE. The writability questions report read-only, and most remaining flags throw
 * the not-supported error from ErrorMsg.
 */
package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSetMetaDataImpl implements ResultSetMetaData
{	
	/**
	 * Assigned only by the constructor; each column lookup goes through it.
	 */
	private ResultSetRowHandling m_rowHandle;
	
	@Override
	public String getCatalogName(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.getCatalogName");
	}
	
	@Override
	public String getColumnClassName(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.getColumnClassName");
	}
	
	@Override
	public int getColumnCount() throws SQLException{
		return m_rowHandle.getColumnCount();
	}
	
	@Override
	public int getColumnDisplaySize(int indx) throws SQLException{
		// Display size is held as a long. Anything above 2147483647 is capped, so 5000000000
		// reports 2147483647.
		long result = m_rowHandle.getColumnDesc(indx).getDisplaySize();
		return result>Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) result;
	}
	
	@Override
	public String getColumnLabel(int indx) throws SQLException{
		// Returns exactly what getColumnName returns.
		return getColumnName(indx);
	}
	
	@Override
	public String getColumnName(int indx) throws SQLException{
		return m_rowHandle.getColumnDesc(indx).getColumnName();
	}
	
	@Override
	public int getColumnType(int indx) throws SQLException {
		return m_rowHandle.getColumnDesc(indx).getSQLColumnType();
	}
	
	@Override
	public String getColumnTypeName(int indx) throws SQLException{
		return m_rowHandle.getColumnDesc(indx).getColumnTypeName();
	}
	
	@Override
	public int getPrecision(int indx) throws SQLException{
		final long precision = m_rowHandle.getColumnDesc(indx).getColumnSize();
		// Same cap as display size: a column size above Integer.MAX_VALUE reports
		// Integer.MAX_VALUE.
		return precision>Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) precision;
	}
	
	@Override
	public int getScale(int indx) throws SQLException{
		return m_rowHandle.getColumnDesc(indx).getDecimalDigits();
	}
	
	@Override
	public String getSchemaName(int indx) throws SQLException{
		return getName(m_rowHandle.getSchemaList(), indx);
	}
	
	@Override
	public String getTableName(int indx) throws SQLException{
		return getName(m_rowHandle.getTabIdentifierList(), indx);
	}
	
	@Override
	public boolean isAutoIncrement(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isAutoIncrement");
	}
	
	@Override
	public boolean isCaseSensitive(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isCaseSensitive");
	}
	
	@Override
	public boolean isCurrency(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isCurrency");
	}
	
	@Override
	public boolean isDefinitelyWritable(int indx) throws SQLException{
		// isDefinitelyWritable and isWritable return false and isReadOnly returns true for any
		// index, without checking that the index exists.
		return false;
	}
	
	@Override
	public int isNullable(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isNullable");
	}
	
	@Override
	public boolean isReadOnly(int indx) throws SQLException{
		return true;
	}
	
	@Override
	public boolean isSearchable(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isSearchable");
	}
	
	@Override
	public boolean isSigned(int indx) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isSigned");
	}
	
	@Override
	public boolean isWritable(int indx) throws SQLException{
		return false;
	}
	
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.isWrapperFor");
	}
	
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException{
		throw ErrorMsg.notSupported("ResultSetMetaData.unwrap");
	}
	
	/**
	 * Package-private, so only classes in this package can create it. The given rowHandle is
	 * stored as it is.
	 */
	ResultSetMetaDataImpl(final ResultSetRowHandling rowHandle){
		this.m_rowHandle = rowHandle;
	}
    
	// A single-entry list applies to every column
	private String getName(String[] names, final int indx) throws SQLException{
		// With several entries, the column number indexes the array directly, so accepted numbers
		// run from 1 to names.length - 1, for example 1 and 2 for a three-entry list. A column
		// number of 0, a number past the end, or an empty array leads to unknownColumn.
		if (names.length==1)
			return names[0];
		else if ((indx>=1) && (indx<names.length)) {
			return names[indx];
		}
		else {
			throw ErrorMsg.unknownColumn("Invalid column number: " + indx);
		}
	}
}
