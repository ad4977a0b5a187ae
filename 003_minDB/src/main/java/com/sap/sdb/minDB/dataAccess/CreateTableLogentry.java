/*
 * Logs a table creation by writing the table's primary metadata between two copies of a version
 * marker after a type byte. On replay, readFromStream rebuilds a fresh Table from that metadata
 * and redo hands it to the catalog.
 */
package com.sap.sdb.minDB.dataAccess;

import com.sap.sdb.minDB.common.DatabaseInputStream;
import com.sap.sdb.minDB.common.DatabaseOutputStream;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTable;
import com.sap.sdb.minDB.util.Console;

import java.io.IOException;

class CreateTableLogentry extends Logentry {
	private Table m_table;

	private static final int VERSION_CREATE_TABLE_LOGENTRY = 0X7DB60402;

	CreateTableLogentry() {
		m_table = null;
	}

	CreateTableLogentry(DatabaseTable table) {
		m_table = (Table)table;
	}

	void printContents(Console console, String inOutString) {
		console.writeLineFeedAndLine("   " + inOutString + " CreateTableLogentry " + m_table.getTableName().toString() + ", tableVersion = " +
		                             m_table.getTableVersion()
		);
	}
	
	void readFromStream(DatabaseInputStream is) throws IOException {
		DataFile.getVersionFromStream(is, VERSION_CREATE_TABLE_LOGENTRY, "create table logentry", null);
		// A fresh Table is filled only with primary-table metadata, so the entry carries no row
		// data.
		m_table = new Table();
		m_table.getTableImpl().readPrimaryTableMetaData(is);
		DataFile.getVersionFromStream(is, VERSION_CREATE_TABLE_LOGENTRY, "end create table logentry", null);
	}

	void redo(Catalog catalog, Console traceRedo) throws IOException {
		catalog.redoCreateTable(m_table, traceRedo);
	}

	void writeToStream(DatabaseOutputStream os) throws IOException {
		os.writeByte(LOGENTRY_CREATE_TABLE);
		os.writeInt(VERSION_CREATE_TABLE_LOGENTRY);
		m_table.getTableImpl().writePrimaryTableMetaData(os);
		os.writeInt(VERSION_CREATE_TABLE_LOGENTRY);
	}
}
