/*
 * Multi-column key of long values in a 1-based array, with slot 0 unused and m_initializedCols as
 * the highest column set. Values compare numerically, using the same prefix rule as MultiCharKey.
 * Because the columns are plain longs, there is no null case, and an unset slot reads as 0.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;

import java.io.IOException;
import java.sql.SQLException;

public class MultiNumKey extends AnyKey {
	private int m_initializedCols = 0;
	private long m_keyCols[]; // number of argument columns + 1

	MultiNumKey() {
		m_keyCols = null;
	}
	
	public MultiNumKey(int argumentCols) {
		m_keyCols = new long[argumentCols + 1];
		m_keyCols[0] = 0; // null operation
	}
	
	public void addCol(int colNo, DatabaseRow row, int col) throws SQLException {
		m_keyCols[colNo] = row.getNumericCol(col);
		// Columns can be set out of order; slots that are skipped keep their default of 0.
		if(m_initializedCols < colNo) {
			m_initializedCols = colNo;
		}
	}	
	public void addCol(int colNo, ColumnDesc columnDesc, byte type, Object object) 
																	throws SQLException {		
		m_keyCols[colNo] = ColumnType.convertIntoLong(type, object);
		if(m_initializedCols < colNo) {
			m_initializedCols = colNo;
		}			
	}
	
	public int compareTo(Object obj) {
		MultiNumKey keyObj = (MultiNumKey) obj;
		for(int i = 1; i < m_keyCols.length; ++i) {
			if(i > m_initializedCols) {
				// A key that runs out of columns first sorts lower unless both have the same
				// count: (5) against (5,7) gives -1.
				return m_initializedCols == keyObj.m_initializedCols ? 0 : -1;
			}
			if(i > keyObj.m_initializedCols) {
				return 1;
			}
			if(m_keyCols[i] < keyObj.m_keyCols[i]) { 
				return -1;
			}
			if(m_keyCols[i] > keyObj.m_keyCols[i]) { 
				return 1;
			}
		}
		return 0;		
	}
		
	public boolean isGreaterStopKey(DatabaseKey stopKey) {		
		MultiNumKey stopKeyObj = (MultiNumKey) stopKey;
		for(int i = 1; i < m_keyCols.length; ++i) {
			if(i > m_initializedCols || i > stopKeyObj.m_initializedCols) {
				return false;
			}
			// With stop (10, 3), key (10, 4) is greater, decided at column 2, and key (9, 99) is
			// not, decided at column 1.
			if(m_keyCols[i] < stopKeyObj.m_keyCols[i]) { 
				return false;
			}
			if(m_keyCols[i] > stopKeyObj.m_keyCols[i]) { 
				return true;
			}
		}
		// All shared columns are equal, so the key is not beyond the stop key.
		return false;
	}	
	
	void readFromStream(DatabaseInputStream is) throws IOException {
		m_keyCols = is.readLongArray();
		// After reading, every stored slot counts as set.
		m_initializedCols = m_keyCols.length - 1;
	}

	public String toString() {
		if (m_initializedCols == 0) {
			return "<empty>";
		}
		StringBuffer buffer = new StringBuffer(128);
		for (int i = 1; i <= m_initializedCols; i++) {
			buffer.append(m_keyCols[i]);
			if (i < m_initializedCols) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}	
		
	void writeToStream(DatabaseOutputStream os) throws IOException {
		os.writeByte(MULTI_NUM_KEY);
		// Slot 0 is written along with the values.
		os.writeLongArray(m_keyCols);				
	}
}
