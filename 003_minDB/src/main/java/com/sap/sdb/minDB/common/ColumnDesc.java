package com.sap.sdb.minDB.common;

import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Table column descriptor.
 * <p>Restriction: Constraints other than NOT NULL are not supported.
 * 
 */
public class ColumnDesc {

    /** Empty column descriptor. */
	public static ColumnDesc NIL_COL_DESC = new ColumnDesc(ColumnType.IS_NULL, 0, null);
	
    /** Embedded column type. */
	private byte m_colType;
    /** Embedded column length. */
	private long m_colSize;
    /** Embedded column name. */
	private String m_colName;
	/** Embedded column decimal digits. */
	private int m_decimalDigits;
	
	/** Whether the NOT NULL constraint is set. */
	private boolean m_isNotNull = false;

	/**
	 * Creates column descriptor for given column type.
	 * 
	 * @param colType        embedded column type
	 * @param colSize        embedded column length (unit depends on type)
	 * @param decimalDigits  number of decimal digits
	 * @param colName        embedded column name or NULL
	 */
	public ColumnDesc(byte colType,
			long colSize,
			int decimalDigits,
			String colName) {
		m_colType = colType;
		m_colSize = colSize;
		m_decimalDigits = decimalDigits;
		m_colName = colName;
	}

	/**
	 * Creates column descriptor for given column type.
	 * 
	 * @param colType   embedded column type
	 * @param colSize   embedded column length (unit depends on type)
	 * @param colName   embedded column name or NULL
	 */
	public ColumnDesc(byte colType,
			long colSize,
			String colName) {
		m_colType = colType;
		m_colSize = colSize;
		m_decimalDigits = 0;
		m_colName = colName;
	}
	
	/**
	 * Creates column descriptor for given column type. The column size is
	 * set to 32767 for type 2, 18 for type 5 and 17 otherwise.
	 * 
	 * @param colName  column name
	 * @param colType  column type
	 */
	public ColumnDesc(byte colType, String colName) {
		m_colType = colType;
		m_decimalDigits = 0;
		m_colName = colName;
		// Types other than 2 and 5 default to size 17.
		m_colSize = (colType == ColumnType.IS_CHAR) ? 32767 : 
			(colType == ColumnType.IS_NUMERIC) ? ColumnType.NUMERIC_PRECISION : 17;
	}

	/**
	 * Checks argument column size against this column's size.
	 * @param colSize column size in type units
	 * @throws SQLException if <code>colSize</code> exceeds column size
	 */
	public void checkColumnSize(long colSize) throws SQLException {
		// A value exactly equal to the column size is accepted.
		if (colSize > m_colSize) {
			throw ErrorMsg.conversionError("Value is too large, column: " +
					m_colName);
		}
	}
	
	/**
	 * Checks whether a NULL value is allowed in this column.
	 * 
	 * @throws SQLException if the column is NOT NULL
	 */
	public void checkNotNull() throws SQLException {
		if (m_isNotNull) {
			throw ErrorMsg.conversionError("Null value not allowed: " + m_colName);
		}
	}
	
	/**
	 * Creates column descriptor from input stream.
	 * 
	 * @param input  database input stream
	 * @return column description object
	 * @throws IOException if input stream cannot be read
	 */
	public static ColumnDesc createFromStream(DatabaseInputStream input)
		throws IOException {
		ColumnDesc colDesc = new ColumnDesc();
		// The read order must match writeToStream() field for field: NOT NULL flag, type, name,
		// size, then decimal digits.
		colDesc.m_isNotNull = input.readBoolean(); 
		colDesc.m_colType = input.readByte();
		colDesc.m_colName = input.readString();
		colDesc.m_colSize = input.readLong();
		// decimal digits are only stored for type 3
		colDesc.m_decimalDigits = colDesc.m_colType == ColumnType.IS_DECIMAL ?
			input.readInt() : 0;

		return colDesc;
	}

	/** Returns number of decimal digits. */
	public int getDecimalDigits() {
		return m_decimalDigits;
	}
	
	/** Returns column name. */
	public String getColumnName() {
		return m_colName;
	}

	/** Returns column size. */
	public long getColumnSize() {
		return m_colSize;
	}

	/** Returns column type. */
	public byte getColumnType() {
		return m_colType;
	}

	/** Returns column type name. */
	public String getColumnTypeName() {
		return ColumnType.getTypeName(m_colType);
	}
	
	/**
	 * Returns column descriptor for the average of this column:
	 * type 3 with at least one decimal digit.
	 */
	public ColumnDesc getDecimalAvgColDesc() {
		if (m_colType == ColumnType.IS_DECIMAL && m_decimalDigits > 0) {
			// This returns the same instance rather than a copy when the column already has type 3
			// with at least one decimal digit.
			return this;
		}
		ColumnDesc colDesc = new ColumnDesc(this);
		colDesc.m_colType = ColumnType.IS_DECIMAL;
		// The size grows by one to make room for the added decimal digit. Size 10 becomes 11 with
		// 1 decimal digit.
		colDesc.m_colSize = m_colSize + 1;
		colDesc.m_decimalDigits = 1;
		return colDesc;
	}

	/**
	 * Returns display size of column contents.
	 * @return display size
	 */
	public long getDisplaySize() {
		switch (m_colType) {
		case ColumnType.IS_BINARY:
		case ColumnType.IS_BLOB:
		case ColumnType.IS_BINARY_STREAM:
			// size plus a quarter, doubled; capped to avoid overflow
			long addend = m_colSize / 4;
			// For size 100, addend is 25 and the display size is 225. Sizes where doubling plus
			// addend would pass Long.MAX_VALUE return Long.MAX_VALUE instead.
			return (m_colSize > Long.MAX_VALUE / 2 - addend) ?
				Long.MAX_VALUE : m_colSize * 2 + addend;
		case ColumnType.IS_DECIMAL:
		case ColumnType.IS_NUMERIC:
			return m_colSize + 1;
		case ColumnType.IS_DOUBLE:
			return m_colSize + 6;  
		default:
			return m_colSize;
		}
	}

	/**
	 * Returns clone with type 5, size 18 and no decimal digits.
	 */
	public ColumnDesc getNumericColDesc() {
		ColumnDesc colDesc = new ColumnDesc(this);
		colDesc.m_colType = ColumnType.IS_NUMERIC;
		colDesc.m_colSize = ColumnType.NUMERIC_PRECISION;
		colDesc.m_decimalDigits = 0;
		return colDesc;
	}

	/**
	 * Returns clone with new column name.
	 */
	public ColumnDesc getRenamedColDesc(String newName) {
		ColumnDesc colDesc = new ColumnDesc(this);
		colDesc.m_colName = newName;
		return colDesc;
	}
	
	/**
	 * Returns resized clone.
	 * 
	 * @param newSize  new column size in units of column type
	 */
	public ColumnDesc getResizedColDesc(long newSize) {
		ColumnDesc colDesc = new ColumnDesc(this);
		colDesc.m_colSize = newSize;
		return colDesc;
	}

	/** Returns JDBC SQL type. */
	public int getSQLColumnType() {
		return ColumnType.getSQLType(m_colType);
	}

	/**
	 * Returns whether this column is a large object.
	 */
	public boolean isLargeObject() {
		// Types 8 and 7 count as large objects.
		return m_colType == ColumnType.IS_BLOB ||
			m_colType == ColumnType.IS_CLOB;
	}

	/** Returns if object must not be NULL. */
	public boolean isNotNull() {
		return m_isNotNull;
	}
	
	/** Returns whether this column is numeric. */
	public boolean isNumeric() {
		return m_colType == ColumnType.IS_NUMERIC;
	}
	
	/** 
	 * Sets NOT NULL constraint.
	 * 
	 */
	public void setNotNull() {
		m_isNotNull = true;
	}

	/**
	 * Writes column descriptor to output stream.
	 * 
	 * @param output  database output stream
	 * @throws IOException if output stream cannot be written
	 */
	public void writeToStream(DatabaseOutputStream output)
		throws IOException {
		// The write order is the format createFromStream() reads back. Decimal digits are only
		// written for type 3.
		output.writeBoolean(m_isNotNull);
		output.writeByte(m_colType);
		output.writeString(m_colName);
		output.writeLong(m_colSize);
		if (m_colType == ColumnType.IS_DECIMAL) {
			output.writeInt(m_decimalDigits);
		}
	}
	
	/** Constructs empty column descriptor. */
	private ColumnDesc() { }
	
	/** Copy constructor (shallow copy). */
	public ColumnDesc(ColumnDesc colDesc) {
		// All fields are copied, including the NOT NULL flag, and the name String reference is
		// shared.
		m_isNotNull = colDesc.m_isNotNull;
		m_colType = colDesc.m_colType;
		m_colSize = colDesc.m_colSize;
		m_decimalDigits = colDesc.m_decimalDigits;
		m_colName = colDesc.m_colName;
	}
}
