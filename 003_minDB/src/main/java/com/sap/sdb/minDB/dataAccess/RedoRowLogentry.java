package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

/**
 * A <code>RedoRowLogentry</code> is a <code>Logentry</code> to
 * redo a delete or a replace of a row.
 * The row or the key is read from the stream
 * to redo the row.
 */
class RedoRowLogentry extends UpdateLogentry {

	//
	// fields
	//

	private int m_entryType;
	/**
	 * A replace entry expects the same version that ReplaceRowLogentry writes, so both ends of the
	 * log must agree on it.
	 */
	private int m_expectedVersion;

	// for redo
	// the row will be read in readFromStream
	private Catalog m_catalog;
	private TableRow m_row          = null;

	// for redo of deletes
	private AnyKey m_key            = null;


	//
	// constructor
	//

	/**
	 * Constructs the <code>RedoRowLogentry</code> for restart
	 */
	RedoRowLogentry(Catalog catalog, int entryType){

		m_entryType = entryType;
		m_catalog = catalog;

		// entry type 1 is a delete, otherwise a replace
		m_expectedVersion = m_entryType == LOGENTRY_DELETE_ROW
			? DeleteRowLogentry.VERSION_DELETE_ROW_LOGENTRY
			: ReplaceRowLogentry.VERSION_REPLACE_ROW_LOGENTRY;

	}


	//
	// methods
	//


	//@ also requires console != null;
	void printContents(Console console, String prefix){

		String type = null;
		switch (m_entryType) {
		case LOGENTRY_DELETE_ROW:
			type = " Delete";
			break;
		case LOGENTRY_REPLACE_ROW:
			type = " Replace";
			break;
		default:
			type = " RedoRowLogentry("+m_entryType+") ";
			break;
		}

		console.writeLineFeedAndLine(
			"   " + prefix + type + super.getHeaderInfo() + ":");

		if (m_entryType == LOGENTRY_DELETE_ROW) {
			console.writeLine("      key: " + m_key.toString());
		}
		else if (m_row == null) {
			console.writeLine("      row: null");
		}
		else {
			m_row.printContents(console);
		}

	}


    /**
     * Reads the logentry from the stream.
     */
	//@ requires stream != null;
	void readFromStream(DatabaseInputStream stream)
		throws IOException {

        // read header values
        super.readHeaderFromStream(
        	stream, m_catalog, m_expectedVersion);

        // A delete stores only the key; every other entry type stores the whole row.
        if (m_entryType == LOGENTRY_DELETE_ROW) {
        	// read key of the deleted row
        	m_key = AnyKey.createFromStream(stream);
        }
        else {
        	// read the row
        	// the table is needed to read the row
        	Table table = super.getTable();
        	((InStreamWithLargeObj) stream).setTable(table.getTableImpl());
            // The row cannot be read until the stream knows its table, so setTable must come
            // first.
            m_row = TableRow.createTableRowFromStream(
            	(InStreamWithLargeObj) stream);
        }

		// read version at end of log entry
		DataFile.getVersionFromStream(
			stream, m_expectedVersion, "end logentry", null);

    }


	/**
	 * Redo delete or replace of row.
	 * This is only done during restart.
	 */
	void redo(Catalog catalog, Console console)
		throws IOException {

		TableImpl tabImpl = super.getTable().getTableImpl();
		// If the table is gone, the entry is reported and skipped rather than failing the restart.
		if (tabImpl == null) {
			if (console!= null) {
				console.writeLine("redo row: table not found");
			}
			return;
		}
		synchronized(tabImpl) {
			// The table is loaded under its lock before it is changed, so the row change applies
			// to loaded contents.
			tabImpl.ensureTableIsLoaded();
			if (m_entryType == LOGENTRY_DELETE_ROW) {
				// remove the deleted row
				tabImpl.removeRow(m_key, false);
			}
			else {
				// insert or replace of the row
				tabImpl.replaceRowWithIndexHandling(m_row);
			}
		}

	}

}
