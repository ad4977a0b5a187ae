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
 * A <code>PrimaryNumNumKey</code> is a <code>AnyKey</code> with 2
 * numeric columns in the primary key.
 */
public class PrimaryNumNumKey extends AnyKey {

	//
	// fields
	//

    // number of initialized columns (0, 1 or 2)
	private int m_initializedCols = 0;


	// the column contents
	private long m_numericCol1;
	/**
	 * Columns that are not set keep the default 0.
	 */
	private long m_numericCol2;


	//
	// constructor
	//

    // for readFromStream
    PrimaryNumNumKey() {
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

        // colNumber must be 1 or 2; any other number makes addNumCol throw.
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
	 * The count becomes the highest column number set, not the number of calls. Setting only
	 * column 2 gives a count of 2 with column 1 still 0.
	 */
	private void addNumCol(int colNumber, long numVal)
		throws SQLException {

        if (colNumber == 1){
			m_numericCol1 = numVal;
        }
        else if (colNumber == 2) {
			m_numericCol2 = numVal;
        }
        else {
            throw ErrorMsg.newSQLException(
            	"Invalid column number: "+colNumber, ErrorMsg.RC_SYSTEM_ERROR);
        }
		// Setting column 1 after column 2 does not lower the count back to 1.
		if (m_initializedCols < colNumber) {
			m_initializedCols = colNumber;
		}
	}


	/*
	 * comparable Interface
	 */

	public int compareTo(Object param) {

		// Keys order by column 1, then column 2. A key with only column 1 is below a two-column
		// key with the same first value, so (5) < (5, 3) and (5, 3) < (6).
		PrimaryNumNumKey other = (PrimaryNumNumKey) param;

        // compare first column
		if (m_initializedCols == 0) {
			// uninitialized keys are allowed
			// uninitialized keys are smaller than any other element
			return other.m_initializedCols == 0 ? 0 : -1;
		}
		else if (other.m_initializedCols == 0) {
			// uninitialized keys are smaller than any other element
			return 1;
		}
		if (m_numericCol1 < other.m_numericCol1) {
			return -1;
		}
		if (m_numericCol1 > other.m_numericCol1) {
			return  1;
		}

        // compare second column (only if both keys have a second column value)
		if (m_initializedCols == 1) {
			// Two one-column keys with equal first values are equal, whatever their unused second
			// columns hold.
			return other.m_initializedCols == 1 ? 0 : -1;
		}
		else if (other.m_initializedCols == 1) {
			return 1;
		}
		if (m_numericCol2 < other.m_numericCol2) {
			return -1;
		}
		if (m_numericCol2 > other.m_numericCol2) {
			return  1;
		}

        // both keys are equal
		return 0;

	}

    /**
     * Checks whether this key is greater than the specified key.
     * @param startKey the key used as the start key for the scanning
     * @return true, if both keys are initialized and this key is
     *         greater than the specified key, false otherwise
     */
    public boolean isGreaterStopKey(DatabaseKey startKey) {

        // This only gives true when it is proven: (6) beats (5, 9), but (5, 7) against (5) is
        // false because one second column is unset.
        PrimaryNumNumKey other = (PrimaryNumNumKey) startKey;

        // compare first column
		if (m_initializedCols == 0 || other.m_initializedCols == 0) {
			// one of the keys is uninitialized
			return false;
		}
		// The first column decides the result unless the two first values are equal.
		if (m_numericCol1 < other.m_numericCol1) {
			return false;
		}
		if (m_numericCol1 > other.m_numericCol1) {
			return  true;
		}

        // compare second column (only if both keys have a second column value)
		return m_initializedCols != 1 && other.m_initializedCols != 1
			&& this.m_numericCol2 > other.m_numericCol2;

    }


	/*
	 * Persistent Interface
	 */

	/**
	 * Reads the element from the stream.
	 */
	void readFromStream(DatabaseInputStream stream)
		throws IOException {

		// A key read back from the stream always has both columns set.
		m_initializedCols = 2;

		m_numericCol1 = stream.readLong();
		m_numericCol2 = stream.readLong();

	}


	/**
	 * Converts the element in a string.
	 */
	public String toString() {

		if (m_initializedCols == 0) {
			return "<empty>";
		}
		else if (m_initializedCols == 1) {
			return Long.toString(m_numericCol1);
		}
		else {
			return m_numericCol1 + ", " + m_numericCol2;
		}

	}


	//@ requires stream != null;
	void writeToStream(DatabaseOutputStream stream)
		throws IOException {

		// Both columns are always written, even when fewer are set; unset columns are written as
		// 0.
		stream.writeByte(NUM_NUM_KEY);
		stream.writeLong(m_numericCol1);
		stream.writeLong(m_numericCol2);

	}

}
