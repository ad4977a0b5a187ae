package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableRow;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

/**
 * A <code>ReplaceRowLogentry</code> is an <code>UpdateLogentry</code>
 * to replace a TableRow.
 */
class ReplaceRowLogentry extends UpdateLogentry {

	//
	// fields
	//

	private TableRow m_row;

	// version
	static final int VERSION_REPLACE_ROW_LOGENTRY = 2109080067;


	//
	// constructor
	//

	/**
	 * Constructs the <code>ReplaceRowLogentry</code>.
	 */
	ReplaceRowLogentry(Table xactTable, TableRow row, boolean refreshNullValues){

		super(row.getTransactionID(), xactTable);
		// The entry keeps the result of getCopy, not the caller's row, so later changes to that
		// row do not alter the logged image.
		m_row = row.getCopy(refreshNullValues);

	}

	//
	// methods
	//

	/**
	 * Get copy of the replaced row stored in this log entry.
	 */
	public DatabaseTableRow getRow() { return m_row; }


	void rollback()
		throws IOException {

		// Rollback puts the logged row back into the table, indexes included.
		super.getTable().getTableImpl().replaceRowWithIndexHandling(m_row);

	}


	//@ also requires console != null;
	void printContents(Console console, String prefix){

		console.writeLineFeedAndLine(
			"   " + prefix + " ReplaceRow"
				  + super.getHeaderInfo() + Console.LINE_SEP
				  + "      key: " + m_row.getKey().toString());

		m_row.printContents(console);

	}


    /**
     * Writes the logentry into the stream.
     */
	//@ modifies stream;
	//@ requires stream != null;
	void writeToStream(DatabaseOutputStream stream)
		throws IOException {

        // Type byte 2 matches the "Replace" case that RedoRowLogentry prints when reading the
        // entry back.
        super.writeHeaderToStream(
        	stream, LOGENTRY_REPLACE_ROW,
			ReplaceRowLogentry.VERSION_REPLACE_ROW_LOGENTRY);

		m_row.writeToStream(stream);

		// write version again at the end
		stream.writeInt(VERSION_REPLACE_ROW_LOGENTRY);

	}

}
