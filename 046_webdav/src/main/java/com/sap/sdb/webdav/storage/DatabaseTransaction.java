/*
 * Adapts the Transaction interface to a DatabaseHandle: begin, commit and rollback each forward to
 * the handle's auto-start, auto-commit and auto-rollback calls, and begin and commit rethrow any
 * SQLException as an IOException carrying its text.
 */
package com.sap.sdb.webdav.storage;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Implements a class handling transactions. Takes the incoming calls and redirects them to the database.
 */
public class DatabaseTransaction implements Transaction {

	private DatabaseHandle myDatabaseHandle;
	
	public DatabaseTransaction(DatabaseHandle databaseHandle) {
		myDatabaseHandle = databaseHandle;
	}

	public void begin() throws IOException {
		try {
			myDatabaseHandle.autoStart();
		}
		catch (SQLException e) {
			throw new IOException("Cannot start transaction: " + e.toString());
		}
	}
	

	public void commit() throws IOException {
		try {
			myDatabaseHandle.autoCommit();
		}
		catch (SQLException e) {
			throw new IOException("Cannot commit transaction: " + e.toString());
		}
	}
	

	/**
	 * Declares no checked exception, so callers can roll back during error handling without
	 * another try block.
	 */
	public void rollback() {
		myDatabaseHandle.autoRollback();
	}

}
