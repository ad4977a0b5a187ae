/*
 * Holds a multi-column key of strings in a 1-based array whose slot 0 is unused, with
 * m_initializedCols as the highest column set so far. compareTo orders keys column by column, and
 * a shorter key sorts before a longer one that shares its prefix. isGreaterStopKey tests whether
 * this key lies beyond a given stop key, using its own null ordering.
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

public class MultiCharKey extends AnyKey {
	private int m_initializedCols = 0;
	private String m_keyCols[]; // number of argument columns + 1

	MultiCharKey() {
		m_keyCols = null;
	}	
		
	public MultiCharKey(int argumentCols) {
		m_keyCols = new String[argumentCols + 1];
	}
		
 	public void addCol(int colNo, DatabaseRow row, int col) throws SQLException {
 		m_keyCols[colNo] = row.getCharCol(col);
 		// Columns may be set in any order; lower slots left unset stay null and compare as null.
 		if(m_initializedCols < colNo) {
 			m_initializedCols = colNo;
 		}
	}
 	
	public void addCol(int colNo, ColumnDesc columnDesc, byte type, Object object) 
																	throws SQLException {
		m_keyCols[colNo] = ColumnType.convertIntoString(type, object);
		if(m_initializedCols < colNo) {
			m_initializedCols = colNo;
		}			
	}
	
	public int compareTo(Object obj) {	
		MultiCharKey keyObj = (MultiCharKey) obj;
		for(int i = 1; i < m_keyCols.length; ++i) {
			if(i > m_initializedCols) { 
				// This key ran out of columns first: the keys are equal if both have the same
				// count, otherwise this key is smaller, so ('a') sorts before ('a','b').
				return m_initializedCols == keyObj.m_initializedCols ? 0 : -1;
			}
			if(i > keyObj.m_initializedCols) {
				return 1;
			}
			if(m_keyCols[i] == null) {
				if(keyObj.m_keyCols[i] == null) {
					continue;
				}
				return ColumnType.COMPARE_LEFT_IS_NULL;
			}
			if(keyObj.m_keyCols[i] == null) {
				return ColumnType.COMPARE_RIGHT_IS_NULL;
			}						
			// String.compareTo orders by UTF-16 code units, so 'B' sorts before 'a'.
			int result = m_keyCols[i].compareTo(keyObj.m_keyCols[i]);
			if(result != 0) {
				return result;
			}
		}
		return 0;		
	}
		
	public boolean isGreaterStopKey(DatabaseKey stopKey) {		
		MultiCharKey stopKeyObj = (MultiCharKey) stopKey;
		for(int i = 1; i < m_keyCols.length; ++i) {
			if(i > m_initializedCols || i > stopKeyObj.m_initializedCols) {
				return false;
			}
			// A null in this key counts as above a non-null stop value, and a non-null value
			// counts as below a null stop value.
			int result = m_keyCols[i] == null ? (stopKeyObj.m_keyCols[i] == null ? 0 : 1)
					: (stopKeyObj.m_keyCols[i] == null ? -1 : m_keyCols[i].compareTo(stopKeyObj.m_keyCols[i]));
			if(result != 0) {
				return result > 0;
			}
		}
		// Being equal in every shared column means not greater: with stop ('m'), key ('m','z')
		// gives false and key ('n') gives true.
		return false;
	}					
	
	void readFromStream(DatabaseInputStream is) throws IOException {
		m_keyCols = is.readStringArray();
		// After deserialization, every stored slot counts as set.
		m_initializedCols = m_keyCols.length - 1;
	}

	public String toString() {
		if (m_initializedCols == 0) {
			return "<empty>";
		}
		StringBuffer buffer = new StringBuffer(128);
		for (int i = 1; i <= m_initializedCols; i++) {
			buffer.append('\'');
			buffer.append(m_keyCols[i]);
			buffer.append('\'');
			if (i < m_initializedCols) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}	
		
	void writeToStream(DatabaseOutputStream os) throws IOException {
		os.writeByte(MULTI_CHAR_KEY);
		// The whole array, slot 0 included, follows the type tag.
		os.writeStringArray(m_keyCols);				
	}
}
