/*
 * Multi-column key whose values sit in a Row, so mixed column types are compared through
 * Row.compareColumn, with m_initializedCols as the highest column set. compareTo uses the same
 * prefix rule as MultiCharKey and MultiNumKey. isGreaterStopKey answers false as soon as a column
 * is null or not comparable. Serialization writes the set-column count ahead of the row so that
 * readFromStream can restore it.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.common.Row;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;

import java.io.IOException;
import java.sql.SQLException;

public class MultiColKey extends AnyKey {
	private int m_initializedCols = 0;
	private Row m_keyCols;

	MultiColKey() {
		m_keyCols = null;
	}

	public MultiColKey(int argumentCols) {		
		m_keyCols = new Row(argumentCols, argumentCols);
	}

	public void addCol(int colNo, DatabaseRow row, int col) throws SQLException {
		m_keyCols.copyCol(colNo, row, col);
		// This tracks the highest column set, not how many were set: setting only column 3 still
		// counts columns 1 and 2.
		if (m_initializedCols < colNo) {
			m_initializedCols = colNo;
		}
	}

	public void addCol(int colNo, ColumnDesc columnDesc, byte type, Object object) 
																throws SQLException {
		m_keyCols.setCol(colNo, columnDesc, type, object);
		if (m_initializedCols < colNo) {
			m_initializedCols = colNo;
		}
	}

	public int compareTo(Object obj) {		
		MultiColKey keyObj = (MultiColKey) obj;
		for (int col = 1; col <= m_keyCols.getMaxColNo(); ++col) {
			if(col > m_initializedCols) { 
				// When this key is a prefix of the other, such as 1 column against 2, the result
				// is -1; equal counts give 0.
				return m_initializedCols == keyObj.m_initializedCols ? 0 : -1;
			}
			if(col > keyObj.m_initializedCols) {
				return 1;
			}
			int result = m_keyCols.compareColumn(col, keyObj.m_keyCols, col);
			if(result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Both getters read from the key's own row by column number, 1-based as in addCol.
	 */
	public byte[] getBytes(int column) throws SQLException {
		return m_keyCols.getBinaryCol(column);
	}	
	public String getString(int column) throws SQLException {
		return m_keyCols.getCharCol(column);
	}
	
	public boolean isGreaterStopKey(DatabaseKey stopKey) {
		MultiColKey stopKeyObj = (MultiColKey) stopKey;
		for (int col = 1; col <= m_keyCols.getMaxColNo(); ++col) {
			if (col > m_initializedCols || col > stopKeyObj.m_initializedCols) {
				return false;
			}
			// Unlike MultiCharKey, nulls end the test with false instead of being ordered.
			if (m_keyCols.isNull(col) || stopKeyObj.m_keyCols.isNull(col)) {
				return false;
			}
			int result = m_keyCols.compareColumn(col, stopKeyObj.m_keyCols, col);
			// Column types that cannot be compared also stop the test with false.
			if(result == ColumnType.NOT_COMPARABLE) {
				return false;
			}
			if(result != 0) {
				return result > 0;
			}
		}
		return false;
	}

	void readFromStream(DatabaseInputStream is) throws IOException {
		// The count is read before the row, matching the order used by writeToStream.
		m_initializedCols = is.readInt();
		m_keyCols = Row.createFromStream(is);
	}

	public String toString() {
		if(m_initializedCols == 0) {
			return "<empty>";
		}
		StringBuffer buffer = new StringBuffer(128);
		for(int i = 1; i <= m_initializedCols; i++) {
			buffer.append(m_keyCols.debugColumn(i));
			if(i < m_initializedCols) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}

	void writeToStream(DatabaseOutputStream os) throws IOException {
		os.writeByte(MULTI_COL_KEY);
		os.writeInt(m_initializedCols);
		m_keyCols.writeToStream(os);				
	}
}
