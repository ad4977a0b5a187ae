/*
 * Handles an UNLOAD TABLE statement. parseSQL must run first: it requires the keyword TABLE, then
 * either "*" or a table name, then the end of the statement. executeSQL afterwards passes the
 * stored table object to the connection's catalog for unloading.
 */
package com.sap.sdb.minDB.sql;

import com.sap.sdb.minDB.common.DatabaseRow;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler;
import com.sap.sdb.minDB.dataAccessInterface.DatabaseTableObj;

import java.io.IOException;
import java.sql.SQLException;

class UnloadTable implements SQLStatement {

	private DatabaseTableObj  m_tableObj;

	
	/**
	 * @see com.sap.sdb.minDB.sql.SQLStatement#executeSQL(com.sap.sdb.minDB.sql.ConnectionHandle, com.sap.sdb.minDB.common.DatabaseRow)
	 */
	public int executeSQL(ConnectionHandle connection, DatabaseRow hostVars)
		throws IOException, SQLException {

		// The catalog receives m_tableObj as left by parseSQL; after the "*" form this is null for
		// a fresh instance.
		connection.getDatabaseCatalog().unloadTable (m_tableObj);

		return 0;
	}


	/**
	 * @see com.sap.sdb.minDB.sql.SQLStatement#parseSQL(com.sap.sdb.minDB.sql.PrepStmtHandler, com.sap.sdb.minDB.sql.CommandTokenizer)
	 */
	public int parseSQL(PrepStmtHandler stmtHandler,
						CommandTokenizer tokenizer) throws SQLException {
		
		tokenizer.checkToken ("TABLE");
		// For "*" only the admin privilege is checked and no table object is taken, so m_tableObj
		// is not set by this branch.
		if (tokenizer.tokenEquals ("*")) {
			stmtHandler.checkAdminPrivilege ();
		}
		else {
			// For a named table, getTableObj reads the name from the tokenizer and resolves it to
			// the table object.
			m_tableObj = stmtHandler.getTableObj (tokenizer);
		}
		
		tokenizer.checkEndOfStatement ();
			
		return 0;
	}


	/**
	 * @see com.sap.sdb.minDB.sql.SQLStatement#resetTableRef(com.sap.sdb.minDB.dataAccessInterface.DatabaseStmtHandler)
	 */
	public void resetTableRef (DatabaseStmtHandler stmtHandle) {
		// do nothing;
	}

}
