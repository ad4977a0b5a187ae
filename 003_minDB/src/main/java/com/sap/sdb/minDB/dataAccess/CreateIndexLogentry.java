/*
 * Records an index creation as a log entry holding the table name, the table version and the index
 * metadata. writeToStream emits a type byte and then the fields framed between two copies of a
 * version marker. readFromStream, used after the no-arg constructor, reads the same layout without
 * the type byte. redo recreates the index on the matching table.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;
import java.sql.SQLException;

class CreateIndexLogentry extends Logentry {
	private long m_tabVersion;	
	private TableName m_tabName;
	private IndexTable m_index;

	private static final int VERSION_CREATE_INDEX_LOGENTRY = 0X7DB60302;

	CreateIndexLogentry() {
		m_tabVersion = -1;
		m_tabName = null;
		m_index = null;
	}

	CreateIndexLogentry(TableName tabName, long tabVersion, IndexTable index) {
		m_tabVersion = tabVersion;
		m_tabName = tabName;
		m_index = index;
	}

	void printContents(Console console, String inOutString) {
		console.writeLineFeedAndLine("   " + inOutString + " CreateIndexLogentry " + m_index.getIndexName() + " on " + m_tabName.toString()
		 + ": indexNo = " + m_index.getIndexNumber() + ", tabVersion = " + m_tabVersion);
	}
	
	void readFromStream(DatabaseInputStream is) throws IOException {
		// The type byte written by writeToStream is not read here, so the caller must already have
		// consumed it.
		DataFile.getVersionFromStream(is, VERSION_CREATE_INDEX_LOGENTRY, "create index logentry", null);

		m_tabVersion = is.readLong();
		m_tabName = TableName.createFromStream(is);
		
		m_index = new IndexTable();
		m_index.readMetaDataFromStream(is);

		DataFile.getVersionFromStream(is, VERSION_CREATE_INDEX_LOGENTRY, "end create index logentry", null);
	}

	void redo(Catalog catalog, Console traceRedo) throws IOException {
		try {
			Table tab = (Table)catalog.getTable(m_tabName);
	
			// If the table is missing or has a different version, the index is skipped and only
			// traced.
			if (tab == null || tab.getTableVersion() != m_tabVersion) {
				if (traceRedo != null)
					traceRedo.writeLine("redo create index: table not found");
			}
			else {
				tab.ensureTableIsLoaded();
				tab.getTableImpl().createOrRedoIndexTable(m_index, true);
			}
		}
		catch (SQLException sqlex) {
			if (traceRedo != null)
				traceRedo.writeLine("redo create index: " + sqlex.toString());
		} // end of try
	}

	void writeToStream(DatabaseOutputStream os) throws IOException {
		os.writeByte(LOGENTRY_CREATE_INDEX);

		os.writeInt(VERSION_CREATE_INDEX_LOGENTRY);
		os.writeLong(m_tabVersion);
		m_tabName.writeToStream(os);
		m_index.writeMetaDataToStream(os);
		os.writeInt(VERSION_CREATE_INDEX_LOGENTRY);
	}
}
