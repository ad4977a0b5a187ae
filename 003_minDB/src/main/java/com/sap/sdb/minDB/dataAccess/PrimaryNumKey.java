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
 * A <code>PrimaryNumKey</code> is a <code>AnyKey</code> with 1
 * numeric column in the primary key.
 */
public class PrimaryNumKey extends AnyKey {

	//
	// fields
	//

	// is the element initialized
	private boolean m_initialized;


	// the column contents
	private long m_numericCol;


	//
	// constructor
	//

    // for readFromStream
    PrimaryNumKey() {

        // m_numericCol keeps its default 0 until readFromStream or addNumCol sets it.
        m_initialized = false;

    }

    // for initializing with a value
    public PrimaryNumKey(long numericCol) {

        m_numericCol = numericCol;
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

        // Only column number 1 is accepted; any other number makes addNumCol throw.
        addNumCol(colNumber, row.getNumericCol(colIndex));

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

		// The value is converted to long first, so keys built from other numeric types compare as
		// integers.
		long l = ColumnType.convertIntoLong(type, value);
        addNumCol(colNumber, l);

    }


	/**
	 * A numeric key has a single column; colNumber other than 1 throws and leaves the key
	 * unchanged.
	 */
	private void addNumCol(int colNumber, long numVal) throws SQLException {

        if (colNumber == 1){
			m_numericCol = numVal;
        	m_initialized = true;
        }
        else {
            throw ErrorMsg.newSQLException(
            	"Invalid column number: "+colNumber, ErrorMsg.RC_SYSTEM_ERROR);
        }

	}


	/*
	 * comparable Interface
	 */

    /**
     * Compare with other Key.
     * Uninitialized keys are allowed.
     * Uninitialized keys are smaller than any other element.
     */
	public int compareTo(Object param) {

		PrimaryNumKey other = (PrimaryNumKey) param;
		// Two uninitialized keys are equal; an uninitialized key is below every initialized one.
		if ( ! m_initialized) {
			return other.m_initialized ? -1 : 0;
		}
		else if ( ! other.m_initialized) {
			return 1;
		}

		// Explicit comparisons instead of subtracting: Long.MIN_VALUE - 1 would overflow to a
		// positive value and reverse the order.
		if (m_numericCol < other.m_numericCol) {
			return -1;
		}
		if (m_numericCol > other.m_numericCol) {
			return  1;
		}
		return 0;

	}


    /**
     * Checks whether this key is greater than the specified key.
     * @param startKey the key used as the start key for the scanning
     * @return true, if both keys are initialized and this key is
     *         greater than the specified key, false otherwise
     */
    public boolean isGreaterStopKey(DatabaseKey startKey) {

        PrimaryNumKey other = (PrimaryNumKey) startKey;
        // If either key is uninitialized the result is false, so that key never ends the scan.
        if (m_initialized && other.m_initialized) {
	        return this.m_numericCol > other.m_numericCol;
        }
    	return false;

    }


	/*
	 * Persistent Interface
	 */

	/**
	 * Reads the element from the stream.
	 */
	void readFromStream(DatabaseInputStream stream)
		throws IOException {

		// Any key read back from the stream counts as initialized.
		m_initialized = true;
		m_numericCol = stream.readLong();

	}


	/**
	 * Converts the element in a string.
	 */
	public String toString() {
		return m_initialized ? Long.toString(m_numericCol) : "<empty>";
	}


	//@ requires stream != null;
	void writeToStream(DatabaseOutputStream stream)
		throws IOException {

		// The leading byte marks a single numeric key; an uninitialized key still writes
		// m_numericCol, which is then 0.
		stream.writeByte(NUM_KEY);
		stream.writeLong(m_numericCol);

	}

}
