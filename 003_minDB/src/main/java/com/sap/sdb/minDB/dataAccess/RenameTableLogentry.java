package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A <code>RenameTableLogentry</code> is a log entry
 * for a rename of a table.
 */
class RenameTableLogentry extends Logentry {

	//
	// fields
	//

	// version of table
	private long m_tabVersion;

	private String m_schema;
	private String m_oldName;
	private String m_newName;

	/**
	 * This version is written at both ends of the entry. If the value read at the end differs, the
	 * read was short or out of step.
	 */
	private static final int VERSION_RENAME_TABLE_LOGENTRY = 2109081090;

	//
	// constructor
	//


	// constructor for loading from the log file
	RenameTableLogentry() {

		m_tabVersion = -1;
		m_schema  = null;
		m_oldName = null;
		m_newName = null;

	}


	// constructor for writing in the log file
	RenameTableLogentry(String schema,
		String oldName, String newName, long tableVersion) {

		m_tabVersion = tableVersion;
		m_schema = schema;
		m_oldName = oldName;
		m_newName = newName;

	}


	//
	// methods Redoable Interface
	//

	//@ also requires console != null;
	void printContents(Console console, String prefix) {

		console.writeLineFeedAndLine("   " + prefix
			 + " RenameTableLogentry: "
			 + m_schema + "." + m_oldName
			 + " ->" + m_newName
			 + ", tableVersion = " + m_tabVersion);

	}


    /**
     * Reads the logentry from the stream.
     */
	//@ modifies stream, this.m_schema, this.m_oldName, this.m_newName;
	//@ requires stream != null;
	void readFromStream(DatabaseInputStream stream)
		throws IOException {

		// read version at start of log entry
		DataFile.getVersionFromStream(
			stream, VERSION_RENAME_TABLE_LOGENTRY, "rename table logentry", null);

		m_tabVersion = stream.readLong();
		m_schema     = stream.readString();
		m_oldName    = stream.readString();
		m_newName    = stream.readString();

		// read version at end of log entry
		DataFile.getVersionFromStream(
			stream, VERSION_RENAME_TABLE_LOGENTRY, "end rename table logentry", null);

    }


	/**
	 * Redo rename table.
	 *
	 * This is only done during restart.
	 */
	void redo(Catalog catalog, Console console)
		throws IOException {

		try {

			// get table with old name
			Table table = (Table) catalog.getTable(new TableName(m_schema, m_oldName));
			// The rename is redone only when the table still has the logged version. If the name
			// is missing or belongs to a table of another version, the entry is skipped.
			if (table != null && table.getTableVersion() == m_tabVersion) {

				// rename table to new name
				catalog.renameTable(m_schema, m_oldName, m_newName);

			}
			else {
				if (console != null) {
					console.writeLine("redo rename table: old table not found");
				}
			}

		}
		catch (SQLException e) {
			// An SQLException is only reported, so one failed rename does not stop the restart.
			if (console != null) {
				console.writeLine("redo rename table: " + e.toString());
			}
		}

	}


    /**
     * Writes the logentry into the stream.
     */
	//@ modifies stream;
	//@ requires stream != null;
	void writeToStream(DatabaseOutputStream stream)
		throws IOException {

        // logentry type
		stream.writeByte(7);
		// version
		stream.writeInt(VERSION_RENAME_TABLE_LOGENTRY);

		stream.writeLong(m_tabVersion);
		stream.writeString(m_schema);
		stream.writeString(m_oldName);
		stream.writeString(m_newName);

		// version
		stream.writeInt(VERSION_RENAME_TABLE_LOGENTRY);

	}

}
