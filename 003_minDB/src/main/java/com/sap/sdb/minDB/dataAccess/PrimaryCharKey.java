package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.ColumnDesc;
import com.sap.sdb.minDB.common.ColumnType;
import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseKey;
import com.sap.sdb.minDB.util.ErrorMsg;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A <code>PrimaryCharKey</code> is a <code>AnyKey</code> with a column
 * of type character in the primary key.
 */
public class PrimaryCharKey extends AnyKey {

	//
	// fields
	//

    // is the element initialized
	private boolean m_initialized;

	// the contents of the column
	private String m_charCol;


	//
	// constructor
	//

	// for readFromStream
	PrimaryCharKey() {

		// Both fields are reset so the key counts as uninitialized until readFromStream or addCol
		// sets a value.
		m_initialized = false;
		m_charCol = null;

	}

	// for initializing with a value
	public PrimaryCharKey(String charCol) {

		m_charCol = charCol;
		m_initialized = true;

	}


	//
	// methods
	//


    /**
     * Add more columns to the key.
     * @param colNumber the column number within the primary key, the
     *        numbering starts at 1
     * @param row the columns from the table row
     * @param colIndex the column index within the table
     */
	public void addCol(int colNumber, DatabaseRow row, int colIndex)
		throws SQLException {

		// Only column number 1 is accepted; any other number makes addStringCol throw.
		addStringCol(colNumber, row.getCharCol(colIndex));

	}


    /**
     * Add more columns to the key.
     * @param colNumber the column number within the primary key, the
     *        numbering starts at 1
     * @param columnDesc the column description
     * @param type the column type
     * @param value the column value as an object
     */
	public void addCol(int colNumber, ColumnDesc columnDesc, byte type, Object value)
		throws SQLException {

		// Values of other types are turned into strings first, so they order as text: "10" sorts
		// before "9".
		String s = ColumnType.convertIntoString(type, value);
		addStringCol(colNumber, s);
	}


	/**
	 * A char key has a single column, so only colNumber 1 sets the value and marks the key
	 * initialized.
	 */
	private void addStringCol(int colNumber, String s) throws SQLException {

		if (colNumber == 1){
			m_charCol = s;
			m_initialized = true;
		}
		else {
			throw ErrorMsg.newSQLException(
				"Invalid column number: "+colNumber, ErrorMsg.RC_SYSTEM_ERROR);
		}

	}


	/*
	 * Comparable Interface
	 */


    // compare with other Key
    // uninitialized keys are allowed
    // uninitialized keys are smaller than any other element
	public int compareTo(Object param) {

        PrimaryCharKey other = (PrimaryCharKey) param;
        // Two uninitialized keys are equal; an uninitialized key is below every initialized one.
        if ( ! m_initialized) {
        	return other.m_initialized ? -1 : 0;
        }
        else if ( ! other.m_initialized) {
        	return 1;
        }

        // String.compareTo orders by UTF-16 code units, so "B" sorts before "a" and case matters.
        return this.m_charCol.compareTo(other.m_charCol);

    }


    /**
     * Checks whether this key is greater than the specified key.
     * @param startKey the key used as the start key for the scanning
     * @return true, if both keys are initialized and this key is
     *         greater than the specified key, false otherwise
     */
    public boolean isGreaterStopKey(DatabaseKey startKey) {

        PrimaryCharKey other = (PrimaryCharKey) startKey;
        // An uninitialized key on either side gives false, so that key never ends a scan.
        if (m_initialized && other.m_initialized) {
	        return this.m_charCol.compareTo(other.m_charCol) > 0;
        }
    	return false;

    }


    //
    // Persistent Interface
    //


	/**
	 * Reads the element from the stream.
	 */
	void readFromStream(DatabaseInputStream stream)
		throws IOException {

		// Any key read back from the stream counts as initialized.
		m_initialized = true;
		m_charCol = stream.readString();

	}


    /**
     * Converts the key to a string.
     * @return a string that represents the Key
     */
	public String toString() {

		return m_initialized ? "'" + m_charCol + "'" : "<empty>";

	}


    /**
     * Writes the key into the stream.
     */
	//@ requires stream != null;
	void writeToStream(DatabaseOutputStream stream)
		throws IOException {

		// The leading byte marks the key as a char key; readFromStream reads only the string, so
		// this byte must be read before the key object is chosen.
		stream.writeByte(CHAR_KEY);
		stream.writeString(m_charCol);

	}

}
